/*
 * An ObexHeader built with value 1; its string constructor stores the name through writeUnicode.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class NameHeader extends ObexHeader {

    public NameHeader() {
        super(1);
    }

    public NameHeader(String name) throws UnsupportedEncodingException {
        super(1);
        setName(name);
    }

    private void setName(String name) throws UnsupportedEncodingException {
        writeUnicode(name);
    }
}
