/*
 * Collects a listing reply and decodes its body bytes with fromUtf8.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ListingSink extends ResponseHandler {

    public final String getText() throws UnsupportedEncodingException {
        return ByteUtil.fromUtf8(getBody());
    }
}
