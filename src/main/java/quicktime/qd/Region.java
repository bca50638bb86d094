/*
 * Wraps a region handle that belongs to the owner passed in.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A region (an area of a port), held in a handle.
 */
public final class Region extends QTHandleRef {
    private Region(int handle, Object owner) {
        super(handle, owner, false);
    }
}
