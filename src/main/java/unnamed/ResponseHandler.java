/*
 * Collects the headers of every reply in an exchange; begin clears them, and subclasses can
 * override handleResponse to process each part.
 */
package unnamed;

import java.util.Vector;

public class ResponseHandler extends HeaderHolder {

    public ResponseHandler() {
    }

    public ResponseHandler(int minPacketSize) {
    }

    public void begin() {
        headers = new Vector();
    }

    public void handleResponse(Response response) {
        ObexHeader[] hs = response.getHeaders();
        for (int i = 0; i < hs.length; i++) {
            addHeader(hs[i]);
        }
    }
}
