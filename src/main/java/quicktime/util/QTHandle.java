/*
 * Adds resizing and whole-block operations to the handle wrapper, plus factories that fetch
 * handles or time codes from sound descriptions and time coders. Resizing goes through the host
 * and then checks the memory error. Copies between handles pass through a Java byte array. The two
 * time-code factories share one helper, which fills fresh TimeCodeDef and TimeCodeTime records and
 * the frame number in a single host call.
 */
package quicktime.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.qtcomponents.TimeCodeDef;
import quicktime.std.qtcomponents.TimeCodeDescription;
import quicktime.std.qtcomponents.TimeCodeInfo;
import quicktime.std.qtcomponents.TimeCodeTime;
import quicktime.std.qtcomponents.TimeCoder;

/**
 * A native handle that Java code may resize and fill.
 */
public class QTHandle extends QTHandleRef implements PrimitivesLib {
    /**
     * Links this class's native methods once, at class load, under a privileged block.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTHandle.class);
        }
    });

    /** An empty handle. */
    public QTHandle() throws QTException {
        // Allocates a block of size 0 that is not cleared.
        this(0, false);
    }

    /** A new handle holding a copy of the bytes. */
    public QTHandle(byte[] bytes) throws QTException {
        this(bytes.length, false);
        // The block was already sized to the array's length, so the copy fills it exactly.
        copyFromArray(0, bytes, 0, bytes.length);
    }

    public QTHandle(int size, boolean clear) throws QTException {
        super(size, clear);
    }

    /** Wraps an existing handle that belongs to owner. */
    public QTHandle(int handle, Object owner, boolean locked) {
        super(handle, owner, locked);
    }

    /** Resizes the block, which may move it. */
    public void setSize(int size) throws QTException {
        SetHandleSize(_ID(), size);
        // SetHandleSize returns nothing, so the memory error is read right after it to detect a
        // failed resize.
        QTException.checkError(MemError());
    }

    /** A copy of the block's bytes. */
    public byte[] getBytes() {
        // Sized from the host's current block size. The returned array is independent of the
        // block.
        byte[] b = new byte[getSize()];
        copyToArray(0, b, 0, b.length);
        return b;
    }

    /** Copies length bytes from src at srcOffset into the block at offset. */
    public void setBytesAt(int offset, int length, byte[] src, int srcOffset) {
        copyFromArray(offset, src, srcOffset, length);
    }

    /** Copies length bytes of another handle's block, from srcOffset, into this block at offset. */
    public void copyFromHandle(int offset, QTHandleRef src, int srcOffset, int length) {
        // The bytes pass through a temporary array, so the source may even be this same handle.
        byte[] b = new byte[length];
        src.copyToArray(srcOffset, b, 0, length);
        copyFromArray(offset, b, 0, length);
    }

    /** Appends the bytes of another handle to this one. */
    public void concatenate(QTHandleRef other) throws QTException {
        int size = getSize();
        int added = other.getSize();
        // The block grows first, which may move it, and then the other handle's bytes go to the
        // old end. Example: 10 bytes plus 6 give 16, with the new bytes at 10..15.
        setSize(size + added);
        copyFromHandle(size, other, 0, added);
    }

    /** A pointer to length bytes of the block from offset, owned by this handle. */
    public QTPointerRef toQTPointer(int offset, int length) {
        // lockAndDeref locks this handle, so the address stays valid until unlock. The returned
        // pointer names this handle as its owner.
        return new QTPointerRef(lockAndDeref(offset), length, this);
    }

    /** A new handle holding a sound description's extension of the given type. */
    public static QTHandle fromSoundDescription(SoundDescription desc, int extensionType) throws QTException {
        int[] h = new int[1];
        // The host writes the new handle into h[0], and the short result is widened for
        // checkError.
        QTException.checkError(GetSoundDescriptionExtension(QTObject.ID(desc), h, extensionType));
        // Wrapped with a null owner and marked unlocked.
        return new QTHandle(h[0], null, false);
    }

    /** A new handle holding the source reference of a time code sample description. */
    public static QTHandle fromTimeCoderSource(TimeCoder tc, TimeCodeDescription desc) throws QTException {
        int[] h = new int[1];
        QTException.checkError(TCGetSourceRef(QTObject.ID(tc), QTObject.ID(desc), h));
        return new QTHandle(h[0], null, false);
    }

    /** The time code at the time coder's current time. */
    public static TimeCodeInfo fromTimeCoderCurrent(TimeCoder tc) throws QTException {
        return timeCode(tc, true, 0);
    }

    /** The time code at a time of the time coder's media. */
    public static TimeCodeInfo fromTimeCoderTime(TimeCoder tc, int time) throws QTException {
        return timeCode(tc, false, time);
    }

    private static TimeCodeInfo timeCode(TimeCoder tc, boolean current, int time) throws QTException {
        TimeCodeDef def = new TimeCodeDef();
        TimeCodeTime tcTime = new TimeCodeTime();
        int[] frame = new int[1];
        // current selects which host call fills the records. The time argument is used only by the
        // at-time call, and the source reference is 0 in both.
        QTException.checkError(current
            ? TCGetCurrentTimeCode(QTObject.ID(tc), frame, def.getBytes(), tcTime.getBytes(), 0)
            : TCGetTimeCodeAtTime(QTObject.ID(tc), time, frame, def.getBytes(), tcTime.getBytes(), 0));
        // The records were filled through their byte arrays before being returned together with
        // the frame number.
        return new TimeCodeInfo(def, tcTime, frame[0]);
    }

    private static native void SetHandleSize(int handle, int size);
    private static native short GetSoundDescriptionExtension(int desc, int[] extension, int extensionType);
    private static native int TCGetSourceRef(int tc, int desc, int[] sourceRef);
    private static native int TCGetCurrentTimeCode(int tc, int[] frameNumber, byte[] def, byte[] time, int sourceRef);
    private static native int TCGetTimeCodeAtTime(int tc, int mediaTime, int[] frameNumber, byte[] def, byte[] time, int sourceRef);
}
