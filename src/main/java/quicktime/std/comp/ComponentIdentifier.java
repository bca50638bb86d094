/*
 * Wraps a native component id, found by walking the registered components that match a
 * ComponentDescription. find starts from the beginning when it has no previous result and
 * continues after a previous result otherwise, returning null once no match remains, so callers
 * loop by feeding each result back in. getInfo asks the native side once for the component's
 * description, name and info, caches the filled description, and releases the temporary handles it
 * used.
 */
package quicktime.std.comp;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.EndianOrder;
import quicktime.util.QTUtils;

public class ComponentIdentifier extends QTObject implements QuickTimeLib {
	private static Object linkage;
	static {
		new PrivelegedAction()
		.establish();
	}

	public final static ComponentIdentifier find(ComponentDescription cd) throws QTException {
		return find(null, cd);
	}

	public final static ComponentIdentifier find(ComponentIdentifier previousFound,
												 ComponentDescription cd) throws QTException {
		// Zero as the previous component starts the search from the first registered component,
		// and a zero result means no further match.
		int prev = 0;
		if (previousFound == null) {
			prev = FindNextComponent(prev, cd.getBytes());
		}
		else {
			prev = FindNextComponent(ID(previousFound), cd.getBytes());
		}
		return prev == 0 ? null : new ComponentIdentifier(prev);
	}

	/**
	 * Filled lazily by getInfo and reused on later calls, so the native query runs only until one
	 * fetch succeeds.
	 */
	private ComponentDescription cacheInfo;

	private ComponentIdentifier(int id) throws QTException {
		this(id, null);
	}

	protected ComponentIdentifier(int id, Object parent) {
		super(id, parent);
	}

	public final ComponentDescription getInfo() throws StdQTException {
		if (cacheInfo == null) {
			cacheInfo = new ComponentDescription();
			// Empty handles are given to the native call to receive the name and info strings; 0
			// is passed where an icon handle would go.
			int name = NewEmptyHandle();
			int description = NewEmptyHandle();
			// A nonzero status frees both handles and empties the cache before checkError throws.
			int oe = GetComponentInfo(_ID(), cacheInfo.getBytes(), name, description, 0);
			if (oe != 0) { DisposeHandle(name); DisposeHandle(description); cacheInfo = null; }
			StdQTException.checkError(oe);
			// An empty handle means no string was reported, so the field stays null; each handle
			// is disposed whether or not it held text.
			if (GetHandleSize(name) > 0) {
				cacheInfo.name = getPStringFrom(name);
			}
			DisposeHandle(name);
			if (GetHandleSize(description) > 0) {
				cacheInfo.info = getPStringFrom(description);
			}
			DisposeHandle(description);
		}
		return cacheInfo;
	}

	private static String getPStringFrom(int handle) {
		// Reads a Pascal string: byte 0 is the length and the characters follow at positions 1
		// through length, so a length of 3 copies bytes 1 to 3. A zero or negative length byte
		// returns null.
		byte numChars = getByteFromHandle(handle, 0);
		if (numChars > 0) {
			byte[] theString = new byte[numChars];
			for (int i = 1; i <= theString.length; i++) {
				theString[i - 1] = getByteFromHandle(handle, i);
			}
			return new String(theString);
		}
		else {
			return null;
		}
	}

	public String toString() {
		String str = super.toString();
		try {
			// The stored type codes are flipped from native to big-endian before being shown as
			// four-character codes; if getInfo fails, the base string is returned alone.
			str += "["
				+ "type=" + QTUtils.fromOSType(EndianOrder.flipNativeToBigEndian32(getInfo().getType()))
				+ ",subType=" + QTUtils.fromOSType(EndianOrder.flipNativeToBigEndian32(getInfo().getSubType()))
				+ "]";
		}
		catch (QTException ex) {
		}
		return str;
	}

	private static native int FindNextComponent(int previousComponent, byte[] cd);

	private static native short GetComponentInfo(int component, byte[] cd, int componentName, int componentInfo, int componentIcon);

	private static native int GetHandleSize(int handle);

	private static native int NewHandle(int size);

	private static native int NewEmptyHandle();

	private static native void DisposeHandle(int handle);

	private static native byte getByteFromHandle(int handle, int pos);

	static Class componentIdentifierClass;
	static class PrivelegedAction {
		void establish() {
			linkage = AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(
						componentIdentifierClass == null ?
							componentIdentifierClass = classForName("quicktime.std.comp.ComponentIdentifier") :
							componentIdentifierClass);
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
