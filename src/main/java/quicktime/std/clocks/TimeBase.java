/*
 * Wraps a time base pointer read from offset 12 of a time record or a frame time, keeping that
 * record as owner. A zero pointer gives null instead of an object.
 */
package quicktime.std.clocks;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.std.image.ICMFrameTime;

/**
 * A time base: the clock that movies and sequences keep time by.
 */
public class TimeBase extends QTObject implements PrimitivesLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(TimeBase.class);
        }
    });

    private TimeBase(int tb, Object owner) {
        super(tb, owner);
    }

    private static TimeBase wrap(int tb, Object record) {
        // Zero means the record names no time base, so callers get null rather than a wrapper
        // around 0.
        return tb == 0 ? null : new TimeBase(tb, record);
    }

    /** The time base named at offset 12 of a time record, or null for none. */
    public static TimeBase fromTimeRecord(TimeRecord record) {
        return wrap(record.getIntAt(12), record);
    }

    /** The time base named at offset 12 of a frame time, or null for none. */
    public static TimeBase fromICMFrameTime(ICMFrameTime frameTime) {
        // The frame time's bytes are read at offset 12 by the native helper, much as getIntAt
        // reads the time record.
        return wrap(getIntFromArray(frameTime.getBytes(), 12), frameTime);
    }

    private static native int getIntFromArray(byte[] b, int offset);
}
