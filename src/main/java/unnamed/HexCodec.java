/*
 * Hex-encodes and decodes bytes through one shared BouncyCastle HexEncoder and collects the output
 * in memory.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.util.encoders.HexEncoder;

public final class HexCodec {

    private static final HexEncoder codec = new HexEncoder();

    public static byte[] encode(byte[] decoded) {
        return HexCodec.encodeRange(decoded, 0, decoded.length);
    }

    private static byte[] encodeRange(byte[] decoded, int pos, int len) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // encode declares IOException, so it is rethrown as RuntimeException and callers need
            // no throws clause.
            codec.encode(decoded, pos, len, bos);
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
        return bos.toByteArray();
    }

    public static byte[] decode(String encoded) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Decoding gives one byte per two hex digits: "0aff" gives 0x0A, 0xFF.
            codec.decode(encoded, bos);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding Hex string: " + e);
        }
        return bos.toByteArray();
    }
}
