/*
 * A QTException carrying a numeric error code. The native-memory string readers throw it with -50.
 */
package quicktime.util;

import quicktime.QTException;

/**
 * An error in reading or writing native memory, such as a string that does not fit.
 */
public class UtilException extends QTException {
    public UtilException(int errorCode) {
        super(errorCode);
    }
}
