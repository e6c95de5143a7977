/*
 * Keeps the headers of a packet in order and gives lookups by id, a snapshot array and the joined
 * body bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class HeaderHolder {

    /**
     * Headers are kept in the order they were added or parsed.
     */
    public Vector headers = new Vector();

    public final void addHeader(ObexHeader header) {
        headers.addElement(header);
    }

    /**
     * Gives the first header with this id, or null when there is none.
     */
    public final ObexHeader getHeader(int id) {
        // A linear scan, so when an id repeats, only its first header is found.
        for (int i = 0; i < headers.size(); i++) {
            ObexHeader header = (ObexHeader) headers.elementAt(i);
            if (header.id == id) {
                return header;
            }
        }
        return null;
    }

    public final ObexHeader[] getHeaders() {
        ObexHeader[] result = new ObexHeader[headers.size()];
        // The array is new on each call, but the headers in it are the same objects.
        headers.copyInto(result);
        return result;
    }

    public final void setHeaders(Vector headers) {
        // The given Vector itself becomes the list, so later changes to it show here.
        this.headers = headers;
    }

    /**
     * The values of every Body (0x48) and End-of-Body (0x49) header, in order.
     */
    public final byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < headers.size(); i++) {
            ObexHeader header = (ObexHeader) headers.elementAt(i);
            if (header.id == 0x48 || header.id == 0x49) {
                // Headers without a body give an empty array, as does a Body header of length 3
                // with no value bytes.
                body.write(header.value, 0, header.value.length);
            }
        }
        return body.toByteArray();
    }
}
