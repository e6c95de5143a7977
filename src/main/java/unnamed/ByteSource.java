package unnamed;

/**
 * The Target header (0x46), naming the service the CONNECT is for.
 */
public final class ByteSource extends ObexHeader {

    public ByteSource(byte[] target) {
        super(0x46);
        // The bytes go out exactly as given, with no terminator added, unlike writeText.
        value = target;
    }
}
