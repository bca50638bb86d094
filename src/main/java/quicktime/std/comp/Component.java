/*
 * Opens native component instances and reports how many instances a component has. Each
 * constructor that opens an instance goes through one of the allocate helpers. These call a native
 * open routine that writes the new id into a one-element array and returns a status, and
 * checkError turns a nonzero status into an exception before the id reaches the superclass. The
 * static initializer links the natives under a privileged action when the class loads.
 */
package quicktime.std.comp;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;

public class Component extends ComponentIdentifier implements QuickTimeLib {
	private static Object linkage;
	static {
		new PrivelegedAction()
		.establish();
	}
	public Component(ComponentIdentifier cl) throws StdQTException {
		this(allocate(QTObject.ID(cl)), null);
	}
	
	protected Component(ComponentIdentifier cl, int pass) throws QTException {
		this(allocate(cl, pass), null);
	}

	public Component(int aType, int aSubtype) throws QTException {
		this(allocate(aType, aSubtype), null);
	}

	protected Component(int cmpID, Object parent) {
		super(cmpID, parent);
	}

	/**
	 * Treats instanceID as a component id and opens a fresh instance from it, rather than wrapping
	 * the id directly.
	 */
	protected Component(int instanceID) throws StdQTException {
		super(allocate(instanceID), null);
	}

	private static int allocate(ComponentIdentifier comp, int pass) throws StdQTException {
		// Compares the component's described type with pass; a mismatch throws status -3000
		// without opening an instance.
		if (comp.getInfo().getType() != pass) {
			throw new StdQTException(-3000);
		}
		return allocate(QTObject.ID(comp));
	}

	private static int allocate(int aType, int aSubtype) throws StdQTException {
		// The one-element array acts as an output parameter that the native call fills with the
		// opened instance id.
		int[] idOut = new int[1];
		StdQTException.checkError(OpenADefaultComponent(aType, aSubtype, idOut));
		return idOut[0];
	}

	private static int allocate(int compID) throws StdQTException {
		int[] idOut = new int[1];
		StdQTException.checkError(OpenAComponent(compID, idOut));
		return idOut[0];
	}

	public final int count() {
		return CountComponentInstances(_ID());
	}

	private static native short OpenADefaultComponent(int compType, int compSubType, int[] idOut);

	private static native short OpenAComponent(int componentID, int[] idOut);

	private static native int CountComponentInstances(int component);

	static Class componentClass;
	static class PrivelegedAction {
		void establish() {
			linkage = AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(
						componentClass == null ?
							componentClass = classForName("quicktime.std.comp.Component") :
							componentClass);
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
