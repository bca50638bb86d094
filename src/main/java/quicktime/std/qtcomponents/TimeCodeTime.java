package quicktime.std.qtcomponents;

import quicktime.util.QTByteObject;

/**
 * A time code as hours, minutes, seconds and frames (one byte each).
 */
public final class TimeCodeTime extends QTByteObject {
    public TimeCodeTime() {
        super(4);
    }
}
