/*
 * Wraps a colour table handle that belongs to the owner passed in.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A colour table, held in a handle.
 */
public final class ColorTable extends QTHandleRef {
    private ColorTable(int handle, Object owner) {
        super(handle, owner, false);
    }
}
