/*
 * Carries a sourcer's initialisation parameters as a native copy of bytes the caller lays out.
 */
package quicktime.streaming;

import quicktime.QTException;
import quicktime.util.QTPointer;

/**
 * The parameters a sourcer is initialised with (see Sourcer's constructors), as the host lays
 * them out.
 */
public final class SourcerInitParams extends QTPointer {
    /** A new native block holding a copy of the bytes. */
    public SourcerInitParams(byte[] bytes) throws QTException {
        super(bytes);
    }
}
