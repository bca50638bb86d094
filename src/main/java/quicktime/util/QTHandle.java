package quicktime.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

/**
 * A native handle that Java code may resize and fill.
 */
public class QTHandle extends QTHandleRef implements PrimitivesLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTHandle.class);
        }
    });

    /** An empty handle. */
    public QTHandle() throws QTException {
        this(0, false);
    }

    /** A new handle holding a copy of the bytes. */
    public QTHandle(byte[] bytes) throws QTException {
        this(bytes.length, false);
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
        QTException.checkError(MemError());
    }

    /** A copy of the block's bytes. */
    public byte[] getBytes() {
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
        byte[] b = new byte[length];
        src.copyToArray(srcOffset, b, 0, length);
        copyFromArray(offset, b, 0, length);
    }

    /** Appends the bytes of another handle to this one. */
    public void concatenate(QTHandleRef other) throws QTException {
        int size = getSize();
        int added = other.getSize();
        setSize(size + added);
        copyFromHandle(size, other, 0, added);
    }

    /** A pointer to length bytes of the block from offset, owned by this handle. */
    public QTPointerRef toQTPointer(int offset, int length) {
        return new QTPointerRef(lockAndDeref(offset), length, this);
    }

    private static native void SetHandleSize(int handle, int size);
}
