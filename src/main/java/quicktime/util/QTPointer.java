/*
 * Wraps a block of native memory that is either copied from a byte array, newly allocated
 * (optionally zeroed) or an existing address with an owner. It adds two copies: ints from a Java
 * array into the block, and a range of the block into a fresh native block. Offsets are byte
 * offsets added to the block's address from _ID(). The native methods declared at the end are
 * bound by the static linkage field when the class loads, before any constructor can call them.
 */
package quicktime.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.sound.SoundComponentData;

/**
 * A block of native memory that Java code fills and reads: made from an array, allocated, or
 * wrapped.
 */
public class QTPointer extends QTPointerRef implements PrimitivesLib {
    /**
     * Runs QTNative.linkNativeMethods for this class inside a privileged action when the class
     * initializes; the result is only held in this field.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTPointer.class);
        }
    });

    /** A new block holding a copy of the bytes. */
    public QTPointer(byte[] bytes) throws QTException {
        // Allocates without clearing because the copy below writes every one of the bytes.length
        // bytes.
        super(bytes.length, false);
        copyArrayToPointer(bytes, 0, _ID(), 0, bytes.length);
    }

    public QTPointer(int size, boolean clear) throws QTException {
        super(size, clear);
    }

    /** Wraps an existing block that belongs to owner (which may be null). */
    public QTPointer(int ptr, int size, Object owner) {
        super(ptr, size, owner);
    }

    /** The buffer that a sound description points to, sized for its samples. */
    public static QTPointer fromSCData(SoundComponentData data) {
        // The buffer address is the int at byte offset 20 of data, and data becomes the owner. The
        // size uses integer division: 16-bit samples and 100 samples give 16 / 8 * 100 = 200
        // bytes, while a sample size below 8 gives 0.
        return new QTPointer(data.getIntAt(20), data.getSampleSize() / 8 * data.getSampleCount(), data);
    }

    /** Copies length ints from src at srcOffset into the block at offset (in bytes). */
    public void copyFromArray(int offset, int[] src, int srcOffset, int length) {
        // srcOffset is an index into src, but offset and the size are in bytes: copying 3 ints
        // moves 3 * 4 = 12 bytes.
        copyArrayToPointer(src, srcOffset, _ID(), offset, length * 4);
    }

    /** A new native block, not owned by any object, holding length bytes from offset. */
    public int makeAndCopyPtr(int offset, int length) {
        // The new block is returned as a bare address, not wrapped in a QTPointer.
        int ptr = NewPtr(length);
        // Copies from the byte at offset: offset 8 and length 4 copy bytes 8 to 11 of this block.
        BlockMove(_ID() + offset, ptr, length);
        return ptr;
    }

    private static native void copyArrayToPointer(int[] src, int srcOffset, int ptr, int offset, int size);
    private static native void copyArrayToPointer(byte[] src, int srcOffset, int ptr, int offset, int size);
    private static native void BlockMove(int src, int dest, int size);
}
