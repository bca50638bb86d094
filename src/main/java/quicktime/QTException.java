/*
 * Wraps a host error code as a checked exception; checkError turns a non-zero host result into a
 * throw, and the message-only constructor leaves the code 0.
 */
package quicktime;

/**
 * An error reported by the host or found by the Java side, with its host error code.
 */
public class QTException extends Exception {
    private int errorCode;

    public QTException(int errorCode) {
        // The default message names the code, e.g. "QuickTime error 5".
        this(errorCode, "QuickTime error " + errorCode);
    }

    protected QTException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public QTException(String message) {
        super(message);
    }

    /** The host error code, or 0 when the exception was made from a message alone. */
    public int errorCode() {
        return errorCode;
    }

    /** Throws a QTException for any non-zero result. */
    public static void checkError(int err) throws QTException {
        if (err != 0) throw new QTException(err);
    }
}
