/*
 * Turns a non-zero result code from a drawing call into an exception that carries the code; zero
 * means success.
 */
package quicktime.qd;

import quicktime.QTException;

/**
 * An error reported by a drawing (QuickDraw) call.
 */
public class QDException extends QTException {
    public QDException(int errorCode) {
        super(errorCode);
    }

    /** Throws a QDException for any non-zero result. */
    public static void checkError(int err) throws QDException {
        if (err != 0) throw new QDException(err);
    }
}
