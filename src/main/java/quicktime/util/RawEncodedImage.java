package quicktime.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.PixMap;
import quicktime.std.StdQTException;
import quicktime.std.anim.Sprite;

/**
This class wraps an native chunk of image data, like a
PixMap. This class is used, for example, to pass image data to
codecs.
*/

public final class RawEncodedImage extends QTPointer implements QuickTimeLib, EncodedImage {


    /**
     * Row stride in bytes, or -1 when unknown. Only fromPixMap and the rowBytes constructors set a
     * real value.
     */
    private int rowBytes;




/**
Create a RawEncodedImage from a QTPointerRef.
*/

public static RawEncodedImage fromQTPointer(QTPointerRef ref) {
    // The ref is passed on as the owner. No row stride is known for a bare pointer.
    return new RawEncodedImage(QTObject.ID(ref), ref.getSize(), ref, -1);
}


/**
Create a RawEncodedImage from a QTHandleRef.
*/

public static RawEncodedImage fromQTHandle(QTHandleRef ref) {
    // The handle is locked so the pointer taken from it stays valid. It is not unlocked here.
    ref.lock();
    return RawEncodedImage.fromQTPointer(ref.toQTPointer());
}

/**
Create a RawEncodedImage from a PixMap.
The returned RawEncodedImage is owned by the PixMap.
*/

public static RawEncodedImage fromPixMap(PixMap pmref) {
    // reads the bounds and rowBytes fields directly from the native PixMap structure

    int height = getShortFromHandle(QTObject.ID(pmref), 10) - getShortFromHandle(QTObject.ID(pmref), 6);
    int rowBytes = getShortFromHandle(QTObject.ID(pmref), 4) & 0x3fff; // mask off the flags bits
    // Height is the short at offset 10 minus the short at offset 6. Example: 0 and 480 with
    // rowBytes 2560 give 480 * 2560 = 1,228,800 bytes.
    int size = height * rowBytes;
    int ptr;
    // Offscreen pixmaps get their base address from GetPixBaseAddr. Otherwise the int at offset 0
    // of the structure is used as the address.
    if (pmref.isOffscreen()) {
	ptr = GetPixBaseAddr(QTObject.ID(pmref));
    } else {
	ptr = getIntFromHandle(QTObject.ID(pmref), 0);
    }

    // The PixMap is the owner, so the image is only meaningful while it lives.
    return new RawEncodedImage(ptr, size, pmref, rowBytes);
}

/**
Create a RawEncodedImage from a Sprite.
The returned RawEncodedImage is owned by the Sprite.
*/

public static RawEncodedImage fromSprite (Sprite ref) throws StdQTException {
    // A one-element array serves as the out-parameter the native call fills.
    int[] pixelData = {0};
    // property 3 is the sprite's image data pointer
    StdQTException.checkError(GetSpriteProperty(QTObject.ID(ref),
					       3,
					       pixelData));
    // Size comes from the sprite's image data size, not from rows. rowBytes stays unknown.
    return new RawEncodedImage(pixelData[0], ref.getImageDataSize(), ref, -1);
}


/**
Create an 'owned' RawEncodedImage from an array of bytes.
<b>Be aware that the byte array will be copied.</b>.
No rowBytes information. 
<b>Use with caution!</b>
@exception QTException
*/

public RawEncodedImage(byte[] array) throws QTException {
    super(array); // will copy
    rowBytes = -1;
}

/**
Create an 'owned' RawEncodedImage from an array of ints, i.e. (A R G B) in most significant to least order.
<b>Be aware that the data will be copied</b>.
No rowBytes information. 
<b>Use with caution!</b>
@exception QTException
*/

public RawEncodedImage(int[] array) throws QTException {
	// Four bytes per int: 100 ints allocate 400 bytes. The memory is not cleared because the copy
	// overwrites all of it.
	this(array.length * 4, false);
	copyFromArray(0, array, 0, array.length);
}

/**
Create an 'owned' RawEncodedImage from an array of ints, i.e. (A R G B) in most significant to least order.
<b>Be aware that the data will be copied</b>.
<b>Use with caution!</b>
@exception QTException
*/

public RawEncodedImage(int[] array, int rowBytes) throws QTException {
	// The caller's rowBytes is stored as given. It is not checked against the array length.
	this(array.length * 4, false, rowBytes);
	copyFromArray(0, array, 0, array.length);
}

/**
Create an 'owned' RawEncodedImage. Allocates memory of size <em>size</em>,
with option to clear it. 
If <em>clear</em> is false, the contents of the memory will be undefined.
No rowBytes information. 
@exception QTException
*/

public RawEncodedImage(int size, boolean clear) throws QTException {
     super(size, clear);
     rowBytes = -1;
 }
 
 /**
Create an 'owned' RawEncodedImage. Allocates memory of size <em>size</em>,
with option to clear it. 
If <em>clear</em> is false, the contents of the memory will be undefined.
 */
 
 public RawEncodedImage(int size, boolean clear, int rowBytes) throws QTException {
     super(size, clear);
     this.rowBytes = rowBytes;
}


/**
Create a RawEncodedImage from a pointer and a given size and owner. Owner may be null.
*/

private RawEncodedImage(int ptr, int size, Object owner, int rowBytes) {
    // Wraps existing native memory with the given owner. Used by the factories and by clone.
    super(ptr, size, owner);
    this.rowBytes = rowBytes;
}


/**
Clone this RawEncodedImage.
@see Cloneable
@return a RawEncodedImage with the same contents. Any owner is <b>not</b> cloned.
*/

public Object clone() {
    // The copy spans offset 0 to the full size and has a null owner, so it does not depend on the
    // original's owner. rowBytes is carried over.
    return new RawEncodedImage(makeAndCopyPtr(0, this.getSize()),
				    getSize(),
				    null, rowBytes);
}

/**
Return a byte at an offset.
Bounds checking is performed.
@exception ArrayIndexOutOfBoundsException
*/

public byte getByte(int offset) {
    if (offset > getSize() - 1 || offset < 0) 
    	throw new ArrayIndexOutOfBoundsException();
    return getByteAt(offset);
}

/**
Set a byte at an offset.
Bounds checking is performed.
@exception ArrayIndexOutOfBoundsException
*/

public void setByte(int offset, byte b) {
    if (offset > getSize() - 1 || offset < 0) 
	throw new ArrayIndexOutOfBoundsException();
    setByteAt(offset, b);
}

/**
Return a short at an offset.
Bounds checking is performed.
@exception ArrayIndexOutOfBoundsException
*/

public short getShort(int offset) {
    if (offset > getSize() - 2 || offset < 0) 
	throw new ArrayIndexOutOfBoundsException();
    return getShortAt(offset);
}

/**
Set a short at an offset.
Bounds checking is performed.
@exception ArrayIndexOutOfBoundsException
*/

public void setShort(int offset, short i) {
    if (offset > getSize() - 2 || offset < 0) throw new ArrayIndexOutOfBoundsException();
    setShortAt(offset, i);
}

/**
Return an int at an offset.
Bounds checking is performed.
@exception ArrayIndexOutOfBoundsException
*/

public int getInt(int offset) {
    if (offset > getSize() - 4 || offset < 0) throw new ArrayIndexOutOfBoundsException();
    return getIntAt(offset);
}

/**
Set an int at an offset.
Bounds checking is performed.
@exception ArrayIndexOutOfBoundsException
*/

public void setInt(int offset, int i) {
    if (offset > getSize() - 4 || offset < 0) throw new ArrayIndexOutOfBoundsException();
    setIntAt(offset, i);
}

public void setInts(int offset, int[] values) {
    // The whole run of values.length * 4 bytes must fit. Example: offset 8 with 3 ints needs a
    // size of at least 20. An empty array copies nothing.
    if (offset + values.length * 4 > getSize() || offset < 0)
    	throw new ArrayIndexOutOfBoundsException();
    // The length argument is in bytes, not ints.
    copyArrayToPointer(values, 0, _ID(), offset, values.length * 4);
}


/**
Get rowBytes. Defaults to -1. Used mainly to pass info
in various codec calls.
*/

public int getRowBytes() {
    return rowBytes;
}

/**
Set rowBytes. Defaults to -1. Used mainly to pass info
in various codec calls.
*/

public void setRowBytes(int rowBytes) {
    this.rowBytes = rowBytes;
}



    /**
 * Returns the base address of the pixmap data.
 */

    private static native int GetPixBaseAddr(int map);


    /**
 * Reads a property of a sprite into <em>value</em>.
 */

    private static native short GetSpriteProperty(int sprite, int property, int[] value);


    /**
Reads a short at an offset from a native handle.
*/

private static native short getShortFromHandle(int handle, int offset);

/**
Reads an int at an offset from a native handle.
*/

private static native int getIntFromHandle(int handle, int offset);


private static native void copyArrayToPointer(int[] array, int arrayOffset, int pointer, int pointerOffset, int length);


/**
 * Links the native methods when the class loads, inside doPrivileged so it runs with this class's
 * own permissions. Static initializers run in textual order, so the class field below is still
 * null here and gets filled by classForName.
 */
private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
        return QTNative.linkNativeMethods(rawEncodedImageClass==null? (rawEncodedImageClass = classForName("quicktime.util.RawEncodedImage")) : rawEncodedImageClass);
    }
});

/**
 * This field has no initializer, so the value assigned during linkage survives. Adding "= null"
 * would clear it again.
 */
static Class rawEncodedImageClass;

/**
 * Turns the checked exception into an Error so it can escape from the static initializer path.
 */
static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
}

}
