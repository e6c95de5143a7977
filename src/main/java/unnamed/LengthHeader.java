/*
 * An ObexHeader built with the fixed value 195 and nothing else.
 */
package unnamed;

public final class LengthHeader extends ObexHeader {

    public LengthHeader() {
        super(195);
    }
}
