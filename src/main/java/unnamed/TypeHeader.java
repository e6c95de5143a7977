/*
 * An ObexHeader built with value 0x42; its string constructor stores the type through writeText,
 * as FtpClient does for the listing type.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class TypeHeader extends ObexHeader {

    public TypeHeader() {
        super(0x42);
    }

    public TypeHeader(String type) throws UnsupportedEncodingException {
        super(0x42);
        setType(type);
    }

    private void setType(String type) throws UnsupportedEncodingException {
        writeText(type);
    }
}
