/*
 * Turns a non-zero result code from a toolbox call into an exception that carries the code. A
 * message form covers errors that have no code.
 */
package quicktime.std;

import quicktime.QTException;

/**
 * An error reported by a call of the standard toolbox (movies, components, images, music).
 */
public class StdQTException extends QTException {
    public StdQTException(int errorCode) {
        super(errorCode);
    }

    public StdQTException(String message) {
        super(message);
    }

    /** Throws a StdQTException for any non-zero result. */
    public static void checkError(int err) throws StdQTException {
        if (err != 0) throw new StdQTException(err);
    }
}
