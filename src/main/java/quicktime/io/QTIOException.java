/*
 * Adds file context to QTException: checkError throws with the file's path in the message, and a
 * message-only exception leaves the code 0.
 */
package quicktime.io;

import quicktime.QTException;

/**
 * An error in opening, reading or closing a file, with the file's path in its message.
 */
public class QTIOException extends QTException {
    public QTIOException(String message) {
        super(message);
    }

    public QTIOException(int errorCode, String message) {
        // Code 5 with "a.mov" reads "QuickTime error 5: a.mov".
        super(errorCode, "QuickTime error " + errorCode + ": " + message);
    }

    /** Throws a QTIOException naming the file for any non-zero result. */
    public static void checkError(int err, String message) throws QTIOException {
        if (err != 0) throw new QTIOException(err, message);
    }
}
