/*
 * Keeps a host struct in a byte array and reads and writes typed fields at byte offsets. Short,
 * int and long access goes through native helpers that use native byte order. Floats reuse the int
 * path through their bit pattern, and byte runs are copied with arraycopy. Because getBytes hands
 * out the live array, host calls can fill the struct directly and subclass accessors then see the
 * result.
 */
package quicktime.util;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

/**
 * A record (a host struct) kept in a Java byte array in native byte order. The array is the live
 * storage: host calls fill it through getBytes().
 */
public class QTByteObject implements Serializable, PrimitivesLib {
    private static final long serialVersionUID = 1L;

    /**
     * Links this class's native methods once, at class load, under a privileged block.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTByteObject.class);
        }
    });

    /**
     * The record's storage, whose length is the record size that getSize reports.
     */
    protected byte[] bytes;

    protected QTByteObject(int size) {
        // The new array starts zero-filled, as every new Java array does.
        bytes = new byte[size];
    }

    /** A record holding a copy of the given bytes. */
    protected QTByteObject(byte[] b) {
        // Cloned, so later changes to the caller's array do not reach the record. A null array
        // throws NullPointerException.
        bytes = b.clone();
    }

    /** The record's own bytes, not a copy. */
    public byte[] getBytes() {
        return bytes;
    }

    public int getSize() {
        return bytes.length;
    }

    protected byte getByteAt(int offset) {
        return bytes[offset];
    }

    protected void setByteAt(int offset, byte value) {
        bytes[offset] = value;
    }

    protected short getShortAt(int offset) {
        return getShortFromArray(bytes, offset);
    }

    protected void setShortAt(int offset, short value) {
        setShortInArray(bytes, offset, value);
    }

    protected int getIntAt(int offset) {
        return getIntFromArray(bytes, offset);
    }

    protected void setIntAt(int offset, int value) {
        setIntInArray(bytes, offset, value);
    }

    protected long getLongAt(int offset) {
        return getLongFromArray(bytes, offset);
    }

    protected void setLongAt(int offset, long value) {
        setLongInArray(bytes, offset, value);
    }

    protected float getFloatAt(int offset) {
        // Reads 4 bytes as an int in native order and reinterprets its bits, so floats share the
        // int layout.
        return Float.intBitsToFloat(getIntAt(offset));
    }

    protected void setFloatAt(int offset, float value) {
        setIntAt(offset, Float.floatToIntBits(value));
    }

    /** Copies length bytes from offset into dest at destOffset. */
    protected void getBytesAt(int offset, int length, byte[] dest, int destOffset) {
        // arraycopy throws IndexOutOfBoundsException if either range leaves its array, and copies
        // nothing in that case.
        System.arraycopy(bytes, offset, dest, destOffset, length);
    }

    /** Copies length bytes from src at srcOffset into the record at offset. */
    protected void setBytesAt(int offset, int length, byte[] src, int srcOffset) {
        System.arraycopy(src, srcOffset, bytes, offset, length);
    }

    /** The Pascal string whose length byte is at offset. */
    protected String getPStringAt(int offset) throws UtilException {
        // Checks that the length byte and the text it counts both lie inside the array, otherwise
        // throwing error -50. Example: a length byte of 5 at offset 10 needs at least 16 bytes.
        if (offset < 0 || offset >= bytes.length || offset + 1 + (bytes[offset] & 0xff) > bytes.length)
            throw new UtilException(-50);
        return QTUtils.PString2String(bytes, offset);
    }

    public String toString() {
        // Reports only the class name and the size, never the contents.
        return getClass().getName() + "[size=" + bytes.length + "]";
    }

    private static native short getShortFromArray(byte[] b, int offset);
    private static native void setShortInArray(byte[] b, int offset, short value);
    private static native int getIntFromArray(byte[] b, int offset);
    private static native void setIntInArray(byte[] b, int offset, int value);
    private static native long getLongFromArray(byte[] b, int offset);
    private static native void setLongInArray(byte[] b, int offset, long value);
}
