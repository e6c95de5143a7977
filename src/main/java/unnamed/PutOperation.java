package unnamed;

import java.io.IOException;

/**
 * SETPATH (0x85): flags and a 0 constants byte go between the length and the headers.
 */
public final class PutOperation extends ObexPacket {

    public byte flags;

    public PutOperation() {
        super(0x85);
    }

    public final byte[] toBytes() throws IOException {
        // For example, flags 2 give 85 00 0C 02 00 followed by the Name header.
        return insertFields(super.toBytes(), new byte[]{flags, 0});
    }
}
