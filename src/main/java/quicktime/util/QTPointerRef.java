/*
 * Describes a block of native memory by its address and byte size. A block is either allocated
 * here through NewPtr or NewPtrClear, where a zero address becomes a QTException carrying
 * MemError's code, or it wraps an existing address together with an owner object. The typed
 * getters and setters pass _ID() and the byte offset straight to native accessors. Doubles are
 * read as the same eight bytes as a long and converted in Java. Only the two string readers
 * compare offsets against the recorded size.
 */
package quicktime.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

/**
 * A block of native memory given by its address and size. Offsets count bytes from the address;
 * values are in native byte order.
 */
public class QTPointerRef extends QTObject implements PrimitivesLib {
    /**
     * Binds this class's native methods through QTNative when the class initializes, inside a
     * privileged action.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTPointerRef.class);
        }
    });

    /**
     * The byte count given at construction. getCStringAt and getPStringAt use it to bound their
     * reads.
     */
    private int size;

    /** Allocates a new block that this object owns. */
    protected QTPointerRef(int size, boolean clear) throws QTException {
        // allocate runs before the QTObject constructor, so a failed allocation throws before any
        // object exists.
        super(allocate(size, clear));
        this.size = size;
    }

    /** Wraps an existing block that belongs to owner. */
    protected QTPointerRef(int ptr, int size, Object owner) {
        super(ptr, owner);
        this.size = size;
    }

    static int allocate(int size, boolean clear) throws QTException {
        // clear chooses NewPtrClear, which returns zeroed memory. Otherwise the contents start
        // undefined.
        int ptr = clear ? NewPtrClear(size) : NewPtr(size);
        // A zero address means the allocation failed, and MemError supplies the error code for the
        // exception.
        if (ptr == 0) throw new QTException(MemError());
        return ptr;
    }

    public int getSize() {
        return size;
    }

    public byte getByteAt(int offset) {
        return getByteFromPointer(_ID(), offset);
    }

    public void setByteAt(int offset, byte value) {
        setByteInPointer(_ID(), offset, value);
    }

    public short getShortAt(int offset) {
        return getShortFromPointer(_ID(), offset);
    }

    public void setShortAt(int offset, short value) {
        setShortInPointer(_ID(), offset, value);
    }

    public int getIntAt(int offset) {
        return getIntFromPointer(_ID(), offset);
    }

    public void setIntAt(int offset, int value) {
        setIntInPointer(_ID(), offset, value);
    }

    public long getLongAt(int offset) {
        return getLongFromPointer(_ID(), offset);
    }

    public void setLongAt(int offset, long value) {
        setLongInPointer(_ID(), offset, value);
    }

    public float getFloatAt(int offset) {
        return getFloatFromPointer(_ID(), offset);
    }

    public double getDoubleAt(int offset) {
        // Reads the same eight bytes as getLongAt, in native order, and reinterprets their bits as
        // a double.
        return Double.longBitsToDouble(getLongAt(offset));
    }

    /** Copies length bytes from offset into dest at destOffset. */
    public void getBytesAt(int offset, int length, byte[] dest, int destOffset) {
        // The native call takes the destination and its offset before the length, an order that
        // differs from this method's parameters.
        copyPointerToArray(_ID(), offset, dest, destOffset, length);
    }

    /** The C string that starts at offset, up to its terminator or the block's end. */
    public String getCStringAt(int offset) throws UtilException {
        // Error -50 is thrown unless the offset lies inside the block. An offset equal to size is
        // refused, so at least one byte is always read.
        if (offset < 0 || offset >= size) throw new UtilException(-50);
        // Reads everything from offset to the block's end: with size 16 and offset 4 that is 12
        // bytes. The conversion stops at the first zero, or uses all 12 bytes if none is found.
        byte[] b = new byte[size - offset];
        getBytesAt(offset, b.length, b, 0);
        return QTUtils.CString2String(b, 0);
    }

    /** The Pascal string whose length byte is at offset. */
    public String getPStringAt(int offset) throws UtilException {
        if (offset < 0 || offset >= size) throw new UtilException(-50);
        // The mask makes the length byte unsigned, giving 0 to 255.
        int len = getByteAt(offset) & 0xff;
        // The whole string has to fit in the block: with size 10, offset 2 and length 8, the check
        // computes 2 + 1 + 8 = 11 > 10, so the string is refused.
        if (offset + 1 + len > size) throw new UtilException(-50);
        // The copy includes the length byte, because PString2String reads the length at index 0 of
        // the array.
        byte[] b = new byte[len + 1];
        getBytesAt(offset, b.length, b, 0);
        return QTUtils.PString2String(b, 0);
    }

    public String toString() {
        return super.toString() + "[size=" + size + "]";
    }

    static native int NewPtr(int size);
    static native int NewPtrClear(int size);
    static native short MemError();
    private static native byte getByteFromPointer(int ptr, int offset);
    private static native void setByteInPointer(int ptr, int offset, byte value);
    private static native short getShortFromPointer(int ptr, int offset);
    private static native void setShortInPointer(int ptr, int offset, short value);
    private static native int getIntFromPointer(int ptr, int offset);
    private static native void setIntInPointer(int ptr, int offset, int value);
    private static native long getLongFromPointer(int ptr, int offset);
    private static native void setLongInPointer(int ptr, int offset, long value);
    private static native float getFloatFromPointer(int ptr, int offset);
    private static native void copyPointerToArray(int ptr, int offset, byte[] dest, int destOffset, int size);
}
