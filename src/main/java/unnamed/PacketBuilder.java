package unnamed;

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
        byte[] id = connectionId == null ? new byte[0] : connectionId.toBytes();
        byte[] fields = new byte[4 + id.length];
        // 0x10 is version 1.0. fields[1], the flags byte, stays 0.
        fields[0] = 0x10;
        // Two big-endian bytes, e.g. 1024 gives 04 00. Sizes above 65535 lose their high bits.
        fields[2] = (byte) (maxSize >> 8);
        fields[3] = (byte) maxSize;
        // The connection id comes right after the fixed fields and before the headers added with
        // addHeader.
        System.arraycopy(id, 0, fields, 4, id.length);
        return insertFields(super.toBytes(), fields);
    }
}
