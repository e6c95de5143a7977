/*
 * The ABORT request: opcode 0xFF with no headers added.
 */
package unnamed;

public final class AbortPacket extends ObexPacket {

    public AbortPacket() {
        super(0xFF);
    }
}
