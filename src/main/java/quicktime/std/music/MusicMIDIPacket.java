/*
 * Holds one MIDI packet in a fixed 255-byte buffer: a 16-bit length at offset 0, a 32-bit reserved
 * field at offset 2, and MIDI bytes from offset 6. Accessors read and write that buffer through
 * the superclass. Serialization keeps the buffer native-endian in memory but big-endian in the
 * stream by flipping the two header fields.
 */
package quicktime.std.music;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

/**
 	A Java wrapper of QuickTime's MusicMIDIPacket structure.
 */

public final class MusicMIDIPacket extends QTByteObject implements PrimitivesLib, Cloneable { 
	private static Object linkage;

	static {
		linkage = (AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(MusicMIDIPacket.class);
				}
			}));
	} 
	static final long serialVersionUID = -3977273754888819406L;
	/**
		The size of the structure in its native format.
	*/
	
	public static final int kNativeSize = 255;
	
	private static native int getIntFromArray(byte[] data, int offset);
	private static native void setIntInArray(byte[] data, int offset, int value);
	private static native short getShortFromArray(byte[] data, int offset);
	private static native void setShortInArray(byte[] data, int offset, short value);
	
	private void readObject(ObjectInputStream in)
		throws IOException
	{
		// The buffer is replaced with a new one of kNativeSize bytes and filled completely;
		// readFully throws if the stream ends early.
		this.bytes = new byte[kNativeSize];
		in.readFully(this.getBytes());
		 
		//FLIP
		setShortInArray(getBytes(), 0, 
			EndianOrder.flipBigEndianToNative16(getShortFromArray(getBytes(), 0)));
		setIntInArray(getBytes(), 2, 
			EndianOrder.flipBigEndianToNative32(getIntFromArray(getBytes(), 2)));
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// The flips are applied to a copy so the live buffer stays in native order; only the copy
		// is written.
		byte[] data = new byte[kNativeSize];
		System.arraycopy(getBytes(), 0, data, 0,kNativeSize);
		//FLIP
		setShortInArray(data, 0, 
			EndianOrder.flipNativeToBigEndian16(getShortFromArray(getBytes(), 0)));
		setIntInArray(data, 2, 
			EndianOrder.flipNativeToBigEndian32(getIntFromArray(getBytes(), 2)));
		
		out.write(data);
	}
	
	public MusicMIDIPacket() {
		super(kNativeSize);
	}
	
	public MusicMIDIPacket(byte[] midiData)
	{
		this();
		setMIDIData(midiData);

	}
	public byte[] getMIDIData()
	{
		short length = getShortAt(0);
		byte[] data = new byte[length];
		
		// MIDI data starts after the length and reserved fields
		int spare =  kNativeSize-length;
		// The offset always reduces to 6. For example, with length=10, spare=245, and
		// 245+10+6-255 = 6.
		getBytesAt(spare+length+6-kNativeSize, length, data, 0);
		return data;
	}

	public void setMIDIData(byte[] midiData)
	{
		int length = 0;
		// Data beyond 249 bytes (255 minus the 6-byte header) is dropped: a 300-byte array stores
		// 249 bytes with length 249, while a 10-byte array stores 10.
		if (midiData.length > kNativeSize - 6)
			length = kNativeSize - 6;
		else
			length = midiData.length;
		setShortAt(0, (short)length);
		// Setting new data always clears the reserved field to 0.
		setIntAt(2, 0);
		setBytesAt(6, length, midiData, 0);
	}

	public void setDataByte(int where, int value)
	{
		// Indices at or past the stored length are ignored; index 0 maps to buffer offset 6.
		if (where < getShortAt(0))
			setByteAt(where+6, (byte) value);
	}

	public int getReserved()
	{
		return getIntAt(2);
	}

	public String toString() {
		return getClass().getName() + "[length=" + getShortAt(0) +"]";
	}

	public Object clone()
	{
		MusicMIDIPacket copy = new MusicMIDIPacket();
		// The whole buffer, header included, is copied, so the clone has the same length and
		// reserved values.
		System.arraycopy(bytes, 0, copy.bytes, 0, kNativeSize);
		return copy;
	}

}
