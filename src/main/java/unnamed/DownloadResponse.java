/*
 * Response handler for downloads, built with a given minimum packet size.
 */
package unnamed;

public final class DownloadResponse extends ResponseHandler {

    public DownloadResponse(int minPacketSize) {
        super(minPacketSize);
    }
}
