/*
 * Wraps a 16-byte native time record that holds a 64-bit value at offset 0 and a 32-bit scale at
 * offset 8, read and written through the pointer-backed base class. The conversion and arithmetic
 * methods pass this record's native id, together with the other record's or time base's id, to
 * native routines that update this record in place. A static initializer links the native methods
 * when the class loads, so they are bound before any instance can call them.
 */
package quicktime.std.clocks;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.QTPointerRef;

public class TimeRecord extends QTPointerRef implements QuickTimeLib {
	private static Object linkage;
	static {
		new PrivelegedAction()
		.establish();
	}
	private static final int kNativeSize = 16;

	public TimeRecord() throws QTException {
		// Allocates the 16-byte native block that every accessor below indexes into.
		super(kNativeSize,true);
	}

	public TimeRecord(int scale,long value) throws QTException {
		this();
		// Value and scale sit in separate slots, so the order of these two writes does not matter;
		// for example, scale 600 and value 1200 store 1200 at offset 0 and 600 at offset 8.
		setValue(value);
		setScale(scale);
	}

	protected TimeRecord(int id, Object parent) {
		super(id, kNativeSize, parent);
	}

	public final long getValue() {
		return getLongAt(0);
	}

	public final int getScale() {
		return getIntAt(8);
	}

	public final void setValue(long value) {
		setLongAt(0, value);
	}

	public final void setScale(int scale) {
		setIntAt(8, scale);
	}

	public final void convertTime(TimeBase timeBase) {
		ConvertTime(_ID(), QTObject.ID(timeBase));
	}

	public final void convertTimeScale(int newScale) {
		ConvertTimeScale(_ID(), newScale);
	}

	public final void addTime(TimeRecord addend) {
		AddTime(_ID(), QTObject.ID(addend));
	}

	public final void subtractTime(TimeRecord subtrahend) {
		SubtractTime(_ID(), QTObject.ID(subtrahend));
	}

	public final TimeBase getTimeBase() {
		return TimeBase.fromTimeRecord(this);
	}

	public String toString() {
		return super.toString() + "[value=" + getValue() + ",scale=" + getScale() + "]";
	}

	private static native void ConvertTime(int recordID, int destTimeBaseID);

	private static native void ConvertTimeScale(int recordID, int destTimeScale);

	private static native void AddTime(int recordID, int dstAddendID);

	private static native void SubtractTime(int recordID, int destSubtrahendID);

	static Class timeRecordClass;
	static class PrivelegedAction {
		void establish() {
			// Linking runs inside doPrivileged so that it can proceed under a security manager,
			// and the class object is looked up once and then reused from timeRecordClass.
			linkage = AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(
						timeRecordClass == null ?
							timeRecordClass = classForName("quicktime.std.clocks.TimeRecord") :
							timeRecordClass);
				}
			});
		}
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// A missing class is rethrown as an error, so a failed lookup shows up during class
			// initialization instead of as a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
