package unnamed;

public final class HeaderReader {

    /**
     * After a null read this equals the offset that was passed in.
     */
    public int position;

    /**
     * Reads the header at offset and leaves position after it; past the end it gives null.
     */
    public final ObexHeader readHeader(byte[] buf, int offset) {
        position = offset;
        if (offset >= buf.length) {
            return null;
        }
        int id = buf[offset] & 0xFF;
        ObexHeader header;
        if (id == 0x01) {
            header = new NameHeader();
        } else if (id == 0x42) {
            header = new TypeHeader();
        } else if (id == 0xC3) {
            header = new LengthHeader();
        } else {
            header = new ObexHeader(id);
        }
        int start = offset + 1;
        // One value byte for ids 0x80 to 0xBF, four for 0xC0 and above.
        int end = start + ((id & 0xC0) == 0x80 ? 1 : 4);
        if ((id & 0xC0) < 0x80) {
            start = offset + 3;
            // The length counts the 3-byte head, e.g. 01 00 07 leaves 4 value bytes.
            end = offset + ByteUtil.combineBytes(buf[offset + 1], buf[offset + 2]);
        }
        // Clamped so a packet cut short yields a shorter value instead of reading past the buffer.
        end = Math.min(end, buf.length);
        header.value = new byte[end - start];
        System.arraycopy(buf, start, header.value, 0, end - start);
        position = end;
        return header;
    }

    /**
     * A reply to CONNECT (0x80) holds version, flags and maximum size before its headers.
     */
    public static Response parseResponse(int requestOpcode, byte[] packet) {
        Response response = new Response(packet[0] & 0xFF);
        // Other replies start their headers after the code and the two length bytes. A CONNECT
        // reply also skips version, flags and the two-byte size.
        response.parseHeaders(packet, requestOpcode == 0x80 ? 7 : 3);
        return response;
    }
}
