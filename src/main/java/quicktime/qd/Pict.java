/*
 * Wraps a picture handle that belongs to the owner passed in.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A picture, held in a handle.
 */
public final class Pict extends QTHandleRef {
    private Pict(int handle, Object owner) {
        super(handle, owner, false);
    }
}
