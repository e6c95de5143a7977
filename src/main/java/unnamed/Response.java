/*
 * An ObexPacket whose opcode serves as the reply code.
 */
package unnamed;

public class Response extends ObexPacket {

    public Response(int opcode) {
        super(opcode);
    }

    public final int getResponseCode() {
        return opcode;
    }
}
