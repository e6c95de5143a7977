/*
 * A reply with code 0xa0 that serializes a PacketBuilder built from another builder's connection
 * id, headers and size limit, not from its own header list.
 */
package unnamed;

import java.io.IOException;

public final class OkResponse extends Response {

    private PacketBuilder packet = new PacketBuilder();

    public OkResponse(PacketBuilder base) {
        super(160);
        packet.setConnectionId(base.connectionId);
        packet.setHeaders(base.headers);
        packet.maxSize = base.maxSize;
        packet.setOpcode(0xa0);
    }

    public final byte[] toBytes() throws IOException {
        return packet.toBytes();
    }
}
