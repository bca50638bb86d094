/*
 * Carries a sourcer's callback parameters as a native copy of caller-laid-out bytes.
 */
package quicktime.streaming;

import quicktime.QTException;
import quicktime.util.QTPointer;

/**
 * A sourcer's callback parameters (info selector 'scbp'), as the host lays them out.
 */
public final class SourcerCallbackParams extends QTPointer {
    /** A new native block holding a copy of the bytes. */
    public SourcerCallbackParams(byte[] bytes) throws QTException {
        super(bytes);
    }
}
