/*
 * Wraps a decompression sequence ID with no owner.
 */
package quicktime.std.image;

import quicktime.QTException;

/**
 * A decompression sequence.
 */
public final class DSequence extends CDSequence {
    private DSequence(int id) throws QTException {
        super(id, null);
    }
}
