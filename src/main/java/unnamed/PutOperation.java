package unnamed;

import java.io.ByteArrayOutputStream;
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
        byte[] packet = super.toBytes();
        int length = packet.length + 2;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(opcode);
        stream.write((byte) (length >> 8));
        stream.write((byte) length);
        stream.write(flags);
        stream.write(0);
        stream.write(packet, 3, packet.length - 3);
        return stream.toByteArray();
    }
}
