/*
 * A request or reply made of an opcode and a list of headers; it is serialized as opcode, two-byte
 * length and header bytes, and parsed back from a byte buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ObexPacket extends HeaderHolder {

    public int opcode;

    public ObexPacket() {
    }

    public ObexPacket(int opcode) {
        this.opcode = opcode;
        // Only this constructor creates the header list; the no-argument one leaves headers
        // untouched.
        headers = new Vector();
    }

    public final void setOpcode(int opcode) {
        this.opcode = (byte) opcode;
    }

    public final int parseHeaders(byte[] buf, int start) {
        return parseHeaders(buf, start, buf.length - start);
    }

    public final int parseHeaders(byte[] buf, int start, int length) {
        int dataStart = start;
        int headerStart = start;
        HeaderReader reader = new HeaderReader();
        // Headers are read until length bytes are used up or readHeader returns null; the returned
        // position is where parsing stopped.
        while (headerStart - dataStart < length) {
            ObexHeader header = reader.readHeader(buf, headerStart);
            headerStart = reader.position;
            if (header == null) {
                break;
            }
            addHeader(header);
        }
        return reader.position;
    }

    public final int getLength() {
        // The 3 counts the opcode and length bytes: headers of 5 and 8 bytes give 16.
        int length = 3;
        for (int i = 0; i < headers.size(); i++) {
            length += ((ObexHeader) headers.elementAt(i)).toBytes().length;
        }
        return length;
    }

    public byte[] toBytes() throws IOException {
        int length = getLength();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(opcode);
        // The length is written big-endian in two bytes, so 16 becomes 0x00, 0x10.
        stream.write((byte) (length >> 8));
        stream.write((byte) length);
        ObexHeader[] hs = getHeaders();
        for (int i = 0; i < hs.length; i++) {
            stream.write(hs[i].toBytes());
        }
        return stream.toByteArray();
    }

    /**
     * Puts fields between a packet's 3-byte head and its headers, with the length counting them.
     */
    static byte[] insertFields(byte[] packet, byte[] fields) {
        // A 7-byte packet with 4 field bytes gives 11, with the fields at 3 to 6 and the old
        // header bytes at 7 to 10.
        int length = packet.length + fields.length;
        byte[] result = new byte[length];
        result[0] = packet[0];
        result[1] = (byte) (length >> 8);
        result[2] = (byte) length;
        System.arraycopy(fields, 0, result, 3, fields.length);
        System.arraycopy(packet, 3, result, 3 + fields.length, packet.length - 3);
        return result;
    }
}
