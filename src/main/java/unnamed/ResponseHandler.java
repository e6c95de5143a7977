package unnamed;

public class ResponseHandler extends HeaderHolder {

    public ResponseHandler() {
    }

    /**
     * minPacketSize is not stored.
     */
    public ResponseHandler(int minPacketSize) {
    }
}
