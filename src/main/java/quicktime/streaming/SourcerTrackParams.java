/*
 * Carries a sourcer's track parameters as a native copy of bytes the caller lays out.
 */
package quicktime.streaming;

import quicktime.QTException;
import quicktime.util.QTPointer;

/**
 * A sourcer's track parameters (info selector 'trak'), as the host lays them out.
 */
public final class SourcerTrackParams extends QTPointer {
    /** A new native block holding a copy of the bytes. */
    public SourcerTrackParams(byte[] bytes) throws QTException {
        super(bytes);
    }
}
