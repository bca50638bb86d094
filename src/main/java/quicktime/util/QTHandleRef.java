/*
 * Wraps a native handle and gives byte-offset access to the block it refers to. Most operations
 * reach the block by reading the master pointer, the int at the handle's address, and then working
 * at that address. Any address kept past the call therefore stays valid only while the handle is
 * locked. lock, unlock and lockAndDeref keep a Java-side flag next to the host's lock state. The
 * string writers clamp their length to the block, and fromSCSequence wraps compressed frame data
 * that the sequence owns.
 */
package quicktime.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.qtcomponents.SCInfo;
import quicktime.std.qtcomponents.SCSequence;

/**
 * A native handle: the address of a master pointer that holds the address of a block, which the
 * host may move while the handle is unlocked. Offsets count bytes from the start of the block;
 * values are in native byte order.
 */
public class QTHandleRef extends QTObject implements PrimitivesLib {
    /**
     * Links this class's native methods once, at class load, under a privileged block.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTHandleRef.class);
        }
    });

    /**
     * Java's own record of the lock state. Only lock, unlock and the wrapping constructors change
     * it, and it is never read back from the host.
     */
    private boolean locked;

    /** Allocates a new handle that this object owns. */
    protected QTHandleRef(int size, boolean clear) throws QTException {
        // allocate runs before super, so a failed allocation throws and no object ever wraps
        // handle 0.
        super(allocate(size, clear));
    }

    /** Wraps an existing handle that belongs to owner. */
    protected QTHandleRef(int handle, Object owner, boolean locked) {
        this(handle, owner, locked, 0);
    }

    /**
     * Wraps an existing handle; seqID is the id of the object that alone can dispose it (see
     * QTObject).
     */
    protected QTHandleRef(int handle, Object owner, boolean locked, int seqID) {
        // seqID is passed to QTObject unchanged. It is 0 when the handle is wrapped through the
        // three-argument constructor.
        super(handle, owner, seqID);
        this.locked = locked;
    }

    static int allocate(int size, boolean clear) throws QTException {
        // A zero result means the host could not allocate, and its memory error becomes the
        // exception's code.
        int h = clear ? NewHandleClear(size) : NewHandle(size);
        if (h == 0) throw new QTException(MemError());
        return h;
    }

    /** The size of the block in bytes. */
    public int getSize() {
        return GetHandleSize(_ID());
    }

    /** Stops the host from moving the block. */
    public void lock() {
        HLock(_ID());
        locked = true;
    }

    public void unlock() {
        HUnlock(_ID());
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    /** Locks the handle and returns the address of the byte at offset in its block. */
    public int lockAndDeref(int offset) {
        lock();
        // Reads the master pointer after locking, so the returned address stays valid until
        // unlock.
        return getIntFromPointer(_ID(), 0) + offset;
    }

    /** The block as a pointer, owned by this handle; lock the handle while it is used. */
    public QTPointerRef toQTPointer() {
        // The address is read now without locking. The handle must stay locked while the pointer
        // is used, or the block may move under it.
        return new QTPointerRef(getIntFromPointer(_ID(), 0), getSize(), this);
    }

    /** A new handle, not owned by any object, holding a copy of the block. */
    public int makeAndCopyHandle() {
        // Copies between the two blocks' addresses with a block move. The new handle is returned
        // as a raw id for the caller to own.
        int size = getSize();
        int h = NewHandle(size);
        BlockMove(getIntFromPointer(_ID(), 0), getIntFromPointer(h, 0), size);
        return h;
    }

    /** Copies length bytes from src at srcOffset into the block at offset. */
    public void copyFromArray(int offset, byte[] src, int srcOffset, int length) {
        // Dereferences the master pointer on every call, so the current block address is used.
        copyArrayToPointer(src, srcOffset, getIntFromPointer(_ID(), 0), offset, length);
    }

    /** Copies length bytes from the block at offset into dest at destOffset. */
    public void copyToArray(int offset, byte[] dest, int destOffset, int length) {
        copyPointerToArray(getIntFromPointer(_ID(), 0), offset, dest, destOffset, length);
    }

    public byte getByteAt(int offset) {
        return getByteFromHandle(_ID(), offset);
    }

    public void setByteAt(int offset, byte value) {
        setByteInHandle(_ID(), offset, value);
    }

    public short getShortAt(int offset) {
        return getShortFromHandle(_ID(), offset);
    }

    public void setShortAt(int offset, short value) {
        setShortInHandle(_ID(), offset, value);
    }

    public int getIntAt(int offset) {
        return getIntFromHandle(_ID(), offset);
    }

    public void setIntAt(int offset, int value) {
        setIntInHandle(_ID(), offset, value);
    }

    /**
     * Writes at most maxLength characters of the string and a terminating zero at offset, cut so
     * that both fit in the block.
     */
    public void setCStringAt(int offset, int maxLength, String str) throws UtilException {
        // Leaves one byte for the terminator. Example: a 10-byte block and offset 4 give room 5,
        // so at most 5 bytes go at 4..8 and the zero goes right after them.
        int room = getSize() - offset - 1;
        if (offset < 0 || room < 0) throw new UtilException(-50);
        // Encodes with the platform's default charset, so len counts bytes, not characters.
        byte[] b = str.getBytes();
        int len = Math.min(b.length, Math.min(maxLength, room));
        copyFromArray(offset, b, 0, len);
        setByteAt(offset + len, (byte) 0);
    }

    /**
     * Writes a length byte and at most maxLength (and at most 255) characters of the string at
     * offset, cut so that they fit in the block.
     */
    public void setPStringAt(int offset, int maxLength, String str) throws UtilException {
        // Room is computed as in setCStringAt, here counting the bytes after the length byte.
        // QTUtils.String2PString receives the smaller of maxLength and room.
        int room = getSize() - offset - 1;
        if (offset < 0 || room < 0) throw new UtilException(-50);
        byte[] p = QTUtils.String2PString(str, Math.min(maxLength, room));
        copyFromArray(offset, p, 0, p.length);
    }

    /** The C string that starts at offset, up to its terminator or the block's end. */
    public String getCStringAt(int offset) throws UtilException {
        // Reads through a pointer that spans the whole block, which is what ends the search at the
        // block's end.
        return toQTPointer().getCStringAt(offset);
    }

    /** The Pascal string whose length byte is at offset. */
    public String getPStringAt(int offset) throws UtilException {
        return toQTPointer().getPStringAt(offset);
    }

    /**
     * Compresses the image of src, within srcRect (all of src when null), as the next frame of
     * the sequence; the compressed data belongs to the sequence's dialog.
     */
    public static SCInfo fromSCSequence(SCSequence seq, QDGraphics src, QDRect srcRect) throws QTException {
        int[] data = { 0 }, size = { 0 };
        short[] notSync = { 0 };
        // The dialog and the source's pixmap are passed by id, and a null srcRect becomes a null
        // array.
        QTException.checkError(SCCompressSequenceFrame(ID(seq.getDialog()), ID(src.getPixMap()),
                srcRect == null ? null : srcRect.getRect(), data, size, notSync));
        // The data handle is wrapped unlocked with the sequence as its owner. Its size and the
        // not-sync flag come from the same host call.
        return new SCInfo(new QTHandleRef(data[0], seq, false), size[0], notSync[0]);
    }

    static native int NewHandle(int size);
    static native int NewHandleClear(int size);
    static native short MemError();
    private static native int GetHandleSize(int handle);
    private static native void HLock(int handle);
    private static native void HUnlock(int handle);
    private static native void BlockMove(int src, int dest, int size);
    private static native int getIntFromPointer(int ptr, int offset);
    private static native byte getByteFromHandle(int handle, int offset);
    private static native void setByteInHandle(int handle, int offset, byte value);
    private static native short getShortFromHandle(int handle, int offset);
    private static native void setShortInHandle(int handle, int offset, short value);
    private static native int getIntFromHandle(int handle, int offset);
    private static native void setIntInHandle(int handle, int offset, int value);
    private static native void copyArrayToPointer(byte[] src, int srcOffset, int ptr, int offset, int size);
    private static native void copyPointerToArray(int ptr, int offset, byte[] dest, int destOffset, int size);
    private static native int SCCompressSequenceFrame(int dialog, int pixMap, byte[] srcRect, int[] data, int[] dataSize, short[] notSyncFlag);
}
