/*
 * Wraps a polygon handle that belongs to the owner passed in.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A polygon, held in a handle.
 */
public final class Polygon extends QTHandleRef {
    private Polygon(int handle, Object owner) {
        super(handle, owner, false);
    }
}
