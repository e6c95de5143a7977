/*
 * Static helpers that turn strings into bytes and back, and join two bytes into one unsigned
 * 16-bit value.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class ByteUtil {

    public static byte[] toBytes(String toEncode) throws UnsupportedEncodingException {
        return toEncode.getBytes();
    }

    public static byte[] toUtf16Bytes(String toEncode) throws UnsupportedEncodingException {
        char[] chars = toEncode.toCharArray();
        byte[] encoded = new byte[chars.length * 2];
        for (int i = 0; i < chars.length; i++) {
            // Each char gives two bytes, high byte first, so "A" (0x0041) becomes 0x00, 0x41.
            encoded[i * 2] = (byte) (chars[i] >> 8);
            encoded[(i * 2) + 1] = (byte) (chars[i]);
        }
        return encoded;
    }

    public static String fromUtf8(byte[] toDecode) throws UnsupportedEncodingException {
        return new String(toDecode, "UTF-8");
    }

    public static int combineBytes(byte b1, byte b2) {
        // Masking stops sign extension, which would make byte 0x9C a negative int; 0x01, 0x9C
        // gives 412.
        int i1 = b1 & 0xFF;
        int i2 = b2 & 0xFF;
        return (i1 << 8) | i2;
    }
}
