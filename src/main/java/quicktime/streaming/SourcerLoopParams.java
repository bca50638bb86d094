/*
 * Carries a sourcer's loop parameters as a native copy of bytes the caller lays out.
 */
package quicktime.streaming;

import quicktime.QTException;
import quicktime.util.QTPointer;

/**
 * A sourcer's loop parameters (info selector 'loop'), as the host lays them out.
 */
public final class SourcerLoopParams extends QTPointer {
    /** A new native block holding a copy of the bytes. */
    public SourcerLoopParams(byte[] bytes) throws QTException {
        super(bytes);
    }
}
