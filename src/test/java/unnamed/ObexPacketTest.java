/*
 * Checks the OBEX packet bytes against hand-traced arrays. It covers header encoding and reading
 * back a GET, the extra fields that CONNECT and SETPATH put before their headers, and response
 * codes read as unsigned, with a CONNECT reply skipping its fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObexPacketTest {

    private static ObexHeader connectionId() {
        ObexHeader id = new ObexHeader(0xCB);
        // Id 0xCB has the high bits 0xC0, so its value is always four bytes with no length field.
        id.value = new byte[]{0, 0, 1, 2};
        return id;
    }

    @Test
    public void requestHeadersReadBack() throws Exception {
        ObexPacket get = new ObexPacket(0x83);
        get.addHeader(connectionId());
        get.addHeader(new NameHeader("a.txt"));
        get.addHeader(new TypeHeader("x-obex/folder-listing"));
        byte[] bytes = get.toBytes();
        assertEquals(0x83, bytes[0] & 0xFF);
        // The packet's 16-bit length field must count every byte, the three-byte head included.
        assertEquals(bytes.length, ByteUtil.combineBytes(bytes[1], bytes[2]));

        ObexPacket read = new ObexPacket(0);
        // Parsing from offset 3 must consume exactly to the end and return that position.
        assertEquals(bytes.length, read.parseHeaders(bytes, 3));
        ObexHeader[] headers = read.getHeaders();
        assertEquals(3, headers.length);
        assertArrayEquals(new byte[]{0, 0, 1, 2}, headers[0].value);
        assertTrue(headers[1] instanceof NameHeader);
        assertArrayEquals(new NameHeader("a.txt").value, headers[1].value);
        assertTrue(headers[2] instanceof TypeHeader);
        // Type text is written as single-byte characters followed by one zero byte.
        assertEquals("x-obex/folder-listing\0", new String(headers[2].value, "UTF-8"));
    }

    @Test
    public void connectAndSetPathKeepTheirFieldsBeforeTheHeaders() throws Exception {
        PacketBuilder connect = new PacketBuilder();
        connect.maxSize = 1024;
        connect.setSource(new ByteSource(new byte[]{9, 8}));
        connect.setConnectionId(connectionId());
        byte[] bytes = connect.toBytes();
        // Traced: opcode 0x80, length 0,17; then version 0x10, flags 0, and max size 1024 as 4,0.
        // The connection id CB 0 0 1 2 comes next, then the target 0x46 with length 5, which is
        // the 3-byte head plus 2 value bytes.
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 17, 0x10, 0, 4, 0, (byte) 0xCB, 0, 0, 1, 2, 0x46, 0, 5, 9, 8}, bytes);

        PutOperation setPath = new PutOperation();
        setPath.flags = 2;
        setPath.addHeader(new NameHeader("d"));
        bytes = setPath.toBytes();
        // Traced: opcode 0x85, length 12, flags 2, constants 0. The Name header 0x01 has length 7:
        // a 3-byte head, "d" in UTF-16 as 0,'d', and two zero bytes ending it.
        assertArrayEquals(new byte[]{(byte) 0x85, 0, 12, 2, 0, 1, 0, 7, 0, 'd', 0, 0}, bytes);
    }

    @Test
    public void responseCodeIsUnsignedAndConnectReplySkipsItsFields() {
        // 0xA0 is negative as a Java byte; after the 3-byte head, the four CONNECT fields move the
        // first header to offset 7.
        byte[] reply = {(byte) 0xA0, 0, 12, 0x10, 0, 4, 0, (byte) 0xCB, 0, 0, 1, 2};
        Response connect = HeaderReader.parseResponse(0x80, reply);
        assertEquals(0xA0, connect.getResponseCode());
        assertArrayEquals(new byte[]{0, 0, 1, 2}, connect.getHeader(0xCB).value);
        // A Body header of length 3 is only its head, so its value is empty.
        Response get = HeaderReader.parseResponse(0x83, new byte[]{(byte) 0x90, 0, 6, 0x48, 0, 3});
        assertEquals(0x90, get.getResponseCode());
        assertEquals(0, get.getHeader(0x48).value.length);
    }
}
