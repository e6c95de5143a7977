/*
 * Checked exception whose message joins an optional text, parser position and cause; the cause is
 * kept for printStackTrace.
 */
package unnamed;

public final class ObexException extends Exception {

    public Throwable cause;

    public ObexException(String message, XmlReader parser, Throwable cause) {
        super((message == null ? "" : message + " ")
                + (parser == null ? "" : "(position:" + parser.getPosition() + ") ")
                + (cause == null ? "" : "caused by: " + cause));
        this.cause = cause;
    }

    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
            return;
        } else {
            synchronized (System.err) {
                // Locking System.err keeps this line and the cause's trace together when several
                // threads print at once.
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
