package unnamed;

import java.io.UnsupportedEncodingException;

public class ObexHeader {

    public int id;
    /**
     * Empty by default, so a fresh header with id 0x01 writes as 01 00 03.
     */
    public byte[] value = new byte[0];

    public ObexHeader(int id) {
        this.id = id;
    }

    public final void writeText(String text) throws UnsupportedEncodingException {
        // Text ends with one zero byte and UTF-16 text with two, e.g. "x-obex/folder-listing\0".
        value = terminate(ByteUtil.toBytes(text), 1);
    }

    public final void writeUnicode(String text) throws UnsupportedEncodingException {
        value = terminate(ByteUtil.toUtf16Bytes(text), 2);
    }

    private static byte[] terminate(byte[] bytes, int zeros) {
        // The new array is zero-filled, so the extra trailing bytes are the terminator.
        byte[] result = new byte[bytes.length + zeros];
        System.arraycopy(bytes, 0, result, 0, bytes.length);
        return result;
    }

    /**
     * The id's two high bits give the layout: 0x00 and 0x40 carry a two-byte length that counts
     * the 3-byte head, 0x80 one byte, 0xC0 four bytes.
     */
    public byte[] toBytes() {
        int kind = id & 0xC0;
        int size = kind == 0x80 ? 1 : kind == 0xC0 ? 4 : value.length;
        int head = kind < 0x80 ? 3 : 1;
        byte[] result = new byte[head + size];
        result[0] = (byte) id;
        if (head == 3) {
            // Two big-endian bytes of value length plus 3, e.g. a 5-byte value gives 00 08.
            result[1] = (byte) ((size + 3) >> 8);
            result[2] = (byte) (size + 3);
        }
        // A shorter value leaves zeros and a longer one is cut to size, e.g. 0xCB with {0,0,1,2}
        // gives CB 00 00 01 02.
        System.arraycopy(value, 0, result, head, Math.min(size, value.length));
        return result;
    }
}
