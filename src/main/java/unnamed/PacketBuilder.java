package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The CONNECT request: version 1.0, no flags, the largest packet this side takes, then the
 * connection id when set and the other headers.
 */
public final class PacketBuilder extends ObexPacket {

    public int maxSize;
    public ObexHeader connectionId;

    public PacketBuilder() {
        super(0x80);
    }

    public final void setSource(ByteSource source) {
        addHeader(source);
    }

    public final void setConnectionId(ObexHeader connectionId) {
        this.connectionId = connectionId;
    }

    public final byte[] toBytes() throws IOException {
        byte[] packet = super.toBytes();
        byte[] id = connectionId == null ? new byte[0] : connectionId.toBytes();
        int length = packet.length + 4 + id.length;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(opcode);
        stream.write((byte) (length >> 8));
        stream.write((byte) length);
        stream.write(0x10);
        stream.write(0);
        stream.write((byte) (maxSize >> 8));
        stream.write((byte) maxSize);
        stream.write(id);
        stream.write(packet, 3, packet.length - 3);
        return stream.toByteArray();
    }
}
