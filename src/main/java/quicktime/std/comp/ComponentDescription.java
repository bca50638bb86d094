/*
 * Holds a 20-byte component description as five 32-bit fields in native byte order: type, subtype,
 * manufacturer, flags and flags mask, at offsets 0, 4, 8, 12 and 16. It is the search key for
 * counting matching components natively, and the record that component lookups fill in, with name
 * and info strings attached by code in the same package. Custom serialization converts each field
 * to big-endian on write and back to native order on read, so a stream can move between platforms
 * with different byte orders.
 */
package quicktime.std.comp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

public class ComponentDescription extends QTByteObject implements QuickTimeLib {
	private static Object linkage;
	static {
		new PrivelegedAction()
		.establish();
	}
	private static final int kNativeSize = 20;
	static final long serialVersionUID = 1680706231499437269L;

	public ComponentDescription() {
		super(kNativeSize);
	}

	public ComponentDescription(int cType) {
		this();
		setType(cType);
	}

	public ComponentDescription(int type, int subType, int manufacturer, int flags, int flagsMask) {
		this();
		setType(type);
		setSubType(subType);
		setManufacturer(manufacturer);
		setFlags(flags);
		setMask(flagsMask);
	}

	private ComponentDescription(byte[] byteArray) {
		super(byteArray);
	}

	private void readObject(ObjectInputStream in) throws IOException {
		// Deserialization bypasses the constructors, so the backing array is created here before
		// any field is written into it; name and info are not in the stream and stay null.
		bytes = new byte[kNativeSize];
		byte[] inBytes = new byte[kNativeSize];
		in.readFully(inBytes);
		// Steps four bytes at a time, converting five words, so kNativeSize must stay a multiple
		// of four.
		for (int i = 0; i < kNativeSize; i += 4) {
			int flippedValue = EndianOrder.flipBigEndianToNative32(getIntFromArray(inBytes, i));
			setIntInArray(getBytes(), i, flippedValue);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		byte[] outBytes = new byte[kNativeSize];
		for (int i = 0; i < kNativeSize; i += 4) {
			int flippedValue = EndianOrder.flipNativeToBigEndian32(getIntFromArray(getBytes(), i));
			setIntInArray(outBytes, i, flippedValue);
		}
		out.write(outBytes);
	}

	public int getType() {
		return getIntAt(0);
	}

	public void setType(int cType) {
		setIntAt(0, cType);
	}

	public int getSubType() {
		return getIntAt(4);
	}

	public void setSubType(int subType) {
		setIntAt(4, subType);
	}

	public int getManufacturer() {
		return getIntAt(8);
	}

	public void setManufacturer(int manufacturer) {
		setIntAt(8, manufacturer);
	}

	public int getFlags() {
		return getIntAt(12);
	}

	public void setFlags(int flags) {
		setIntAt(12, flags);
	}

	public int getMask() {
		return getIntAt(16);
	}

	public void setMask(int flagsMask) {
		setIntAt(16, flagsMask);
	}

	public int count() {
		// Hands the raw 20 bytes to the native counter, which matches components against all five
		// fields as they are currently stored.
		return CountComponents(getBytes());
	}

	/**
	 * Filled in by ComponentIdentifier.getInfo from the component's name handle; stays null when
	 * that handle is empty.
	 */
	String name;

	public String getName() {
		return name;
	}

	String info;

	public String getInformationString() {
		return info;
	}

	public String toString() {
		String nameAndInfo = "";
		// Name and info are appended only when present, so a bare description prints just its
		// four-character codes and flags; the mask is never printed.
		if (name != null)
			nameAndInfo += ",name=" + name;
		if (info != null)
			nameAndInfo += ",info=" + info;
		return super.toString() + "["
			+ "type=" + QTUtils.fromOSType(getType())
			+ ",subType=" + QTUtils.fromOSType(getSubType())
			+ ",manufacturer=" + QTUtils.fromOSType(getManufacturer())
			+ ",flags=" + getFlags()
			+ nameAndInfo
			+ "]";
	}

	public Object clone() {
		// The copy is built from the byte array alone, so name and info are not carried over to
		// it.
		return new ComponentDescription(getBytes());
	}

	private static native int CountComponents(byte[] cd);

	private static native int getIntFromArray(byte[] bytes, int offset);

	private static native void setIntInArray(byte[] bytes, int offset, int value);

	static Class componentDescriptionClass;
	static class PrivelegedAction {
		void establish() {
			linkage = AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(
						componentDescriptionClass == null ?
							componentDescriptionClass = classForName("quicktime.std.comp.ComponentDescription") :
							componentDescriptionClass);
				}
			});
		}
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
