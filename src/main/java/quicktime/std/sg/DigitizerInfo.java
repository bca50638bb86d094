package quicktime.std.sg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

/**
 * The DigitizerInfo class contains fields that describe the general characteristics of a digitizer.
 */
public final class DigitizerInfo
	extends QTByteObject
	implements PrimitivesLib, QuickTimeLib, Cloneable {

	private static Object linkage;
  static {
    new PrivelegedAction().establish();
  }
  	static class PrivelegedAction {
		void establish() {

      java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

        public Object run() {
          linkage = QTNative.linkNativeMethods(DigitizerInfo.class);
          return null;
        }
      });
    }
  }

	/**
	 * Native layout is 42 bytes: a short at 0, four ints at 2 to 17, ints at 20 and 24, five
	 * shorts at 28 to 37, and an int at 38 (38 + 4 = 42).
	 */
	public static final int kNativeSize = 42;
	private static final long serialVersionUID = -1283193746361395107L;
	
	DigitizerInfo() { super(kNativeSize); }	
	DigitizerInfo(byte[] data) { super(data); }

	/**
	 * The stream holds the fields in big-endian order, so each numeric field is flipped to native
	 * order after reading. Bytes 18 to 27 and 38 to 41 are written as zero, so they need no flip.
	 */
	private void readObject(ObjectInputStream s) throws IOException {
    bytes = new byte[kNativeSize];
    s.readFully(bytes);
		//flip numeric values.
		setShortInArray(bytes, 0, EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, 0)));
		// Offsets 2, 6, 10 and 14 hold the four 32-bit fields, including the input and output
		// capability flags.
		for (int i = 2; i < 18; i = i + 4) {
			int arrayValue = getIntFromArray(bytes, i);
			int flippedValue = EndianOrder.flipBigEndianToNative32(arrayValue);
			setIntInArray(bytes, i, flippedValue);
			}
		// Offsets 28 to 36 hold the five 16-bit fields: the minimum and maximum destination sizes
		// and the blend levels.
		for (int i = 28; i < 38; i = i + 2) {
			short arrayValue = getShortFromArray(bytes, i);
			short flippedValue = EndianOrder.flipBigEndianToNative16(arrayValue);
			setShortInArray(bytes, i, flippedValue);
			}
	}
	
	/**
	 * Flipped values go into a separate buffer, so the object's own bytes stay in native order.
	 * Bytes 18 and 19 are never copied and stay zero in the stream.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
	byte[]  bigEndianValues = new byte[kNativeSize];
	setShortInArray(bigEndianValues, 0, EndianOrder.flipNativeToBigEndian16(getShortFromArray(getBytes(), 0)));
	for (int i = 2; i < 18; i = i + 4) {
		int arrayValue = getIntFromArray(getBytes(), i);
		int flippedValue = EndianOrder.flipNativeToBigEndian32(arrayValue);
		setIntInArray(bigEndianValues, i, flippedValue);
		}
	// these fields are always written as zero
	setIntInArray(bigEndianValues, 20, 0);
	setIntInArray(bigEndianValues, 24, 0);
	for (int i = 28; i < 38; i = i + 2) {
		short arrayValue = getShortFromArray(getBytes(), i);
		short flippedValue = EndianOrder.flipNativeToBigEndian16(arrayValue);
		setShortInArray(bigEndianValues, i, flippedValue);
		}
	setIntInArray(bigEndianValues, 38, 0);
	s.write(bigEndianValues);
	}


/**   
 * Returns a flag that describes some of the input capabilities of the digitizer.	 
 * @return An integer value.
 */
	public int getInputCapabilityFlags() { return getIntAt(2); } 

/**   
 * Returns a flag that describes some of the output capabilities of the digitizer.
 * @return An integer value.
 */
	public int getOutputCapabilityFlags() { return getIntAt(6); }

/**   
 * Returns a value that defines the minimum height of the digitized image.
 * @return A 16-bit integer value.
 * @see #getMinDestWidth
 */
	public short getMinDestHeight() { return getShortAt(28); }

/**   
 * Returns a value that defines the minimum width of the digitized image.
 * @return A 16-bit integer value.
 * @see #getMinDestHeight
 */
	public short getMinDestWidth() { return getShortAt(30); }

	public short getmaxDestHeight() { return getShortAt(32); }
	public short getmaxDestWidth() { return getShortAt(34); }
	public short getblendLevels() { return getShortAt(36); }

	public Object clone() { return new DigitizerInfo(bytes); }

	public String toString() {
		return getClass().getName()
		 + " MinDestHeight: " + getMinDestHeight() + " MinDestWidth: " + getMinDestWidth()
		 + " \nmaxDestHeight: " + getmaxDestHeight() + " MaxDestWidth: " + getmaxDestWidth()
		 + " \nblendLevels: " + getblendLevels()
		 + " InputCapabilityFlags: " + getInputCapabilityFlags()
		 + " \nOutputCapabilityFlags: " + getOutputCapabilityFlags();
	}

	private static native short getShortFromArray(byte[] bytes, int i);
	private static native int getIntFromArray(byte[] bytes, int i);
	private static native void setShortInArray(byte[] bytes, int position, short value);
	private static native void setIntInArray(byte[] bytes, int position, int value);

}
