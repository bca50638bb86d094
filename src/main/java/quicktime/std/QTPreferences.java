package quicktime.std;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.movies.AtomContainer;
import quicktime.util.QTHandle;
import quicktime.util.QTHandleRef;
import quicktime.util.QTUtils;

/**
 	The QTPreferences object represents the collection of QuickTime preferences belonging to a QuickTime
  	installation. To get or set preference values, call the QTPreferences static methods.
 */
public final class QTPreferences implements QuickTimeLib {
	/**
	 * Cached Class for this type, filled lazily by the linkage initializer below.
	 */
	static Class qtPreferencesClass;
	/**
	 * Native methods are linked once, during class initialization and inside a privileged block,
	 * so every static method below can call them without further setup.
	 */
	private static Object linkage = AccessController.
		doPrivileged(new PrivilegedAction() {
			public Object run() {
				return QTNative.linkNativeMethods(qtPreferencesClass == null ?
					(qtPreferencesClass = loadClass("quicktime.std.QTPreferences")):
						qtPreferencesClass);
			}
	});

	/**
	 * Wraps the atom containers handed back by the native calls in this class.
	 */
	static class PreferenceContainer extends AtomContainer  {
		PreferenceContainer(int container) {
			super(container, null, false);
		}
	}
	/**
 	   Returns the access keys registered for a class.
 	   @param className  Name of the class for which to return access keys
 	   @exception StdQTException 
     */
	public static AtomContainer getAccessKeys(String className)
		throws StdQTException {
      	// Receives the container the native call produces; it stays 0 unless the call writes it.
      	int [] container = new int [] { 0 };
      	// The error code is checked before wrapping. A zero result is still wrapped here; only
      	// getPreference maps zero to null.
      	StdQTException.checkError(
      	QTGetAccessKeys(QTUtils.String2PString(className, 255), 0, container));
      	return new PreferenceContainer(container[0]);
    }
	/**
 	   Registers an access key for a class.
 	   @param className  A string containing the name of the class for which this key is to be used.
 	   @param flags    Option flags.
 	   @param key  A string containing the key you wish to register.
 	   @exception QTException 
     */
	public static void registerAccessKey(String className, int flags,
			String key) throws QTException {
		// The handle is sized to the string length and filled from key.getBytes(), with no
		// terminator appended.
		QTHandle handle = new QTHandle(key.length(), false);
		handle.copyFromArray(0, key.getBytes(), 0, key.length());
		StdQTException.checkError(
        QTRegisterAccessKey(QTUtils.String2PString(className, 255), flags,
      		QTObject.ID(handle)));
	}
	/**
 	   Registers an access key for a class.
 	   @param classname  A string containing the name of the class for which this key is to be used.
 	   @param flags    Option flags.
 	   @param key  Handle that contains the key you wish to register. 
 	   @exception QTException 
     */
	public static void registerAccessKey(String classname, int flags,
			QTHandleRef key) throws QTException {
      	StdQTException.checkError(
      	QTRegisterAccessKey(QTUtils.String2PString(classname, 255), flags,
	   		QTObject.ID(key)));
    }
	/**
 	   Unregisters an access key for a class.
 	   @param className  A string containing the name of the class for which this key is used.
 	   @param flags    Option flags.
 	   @param key  A string containing the key you wish to unregister.
 	   @exception QTException 
     */
	public static void unregisterAccessKey(String className, int flags,
			String key) throws QTException {
		// Built the same way as in registerAccessKey, so a key is unregistered with the same bytes
		// it was registered with.
		QTHandle handle = new QTHandle(key.length(), false);
		handle.copyFromArray(0, key.getBytes(), 0, key.length());
      	StdQTException.checkError(
      	QTUnregisterAccessKey(QTUtils.String2PString(className, 255), flags,
      		QTObject.ID(handle)));
    }
	/**
 	   Unregisters an access key for a class.
 	   @param classname  A string containing the name of the class for which this key is used.
 	   @param flags    Option flags.
 	   @param key  Handle that contains the key you wish to unregister. 
 	   @exception QTException 
     */
	public static void unregisterAccessKey(String classname, int flags,
			QTHandleRef key) throws QTException {
      	StdQTException.checkError(
      	QTUnregisterAccessKey(QTUtils.String2PString(classname, 255), 
        	flags, QTObject.ID(key)));
    	}
	/**
 	   Returns the preference referred to by the key parameter.
 	   @param key   The key for the preference you want.
 	   @return      An atom container holding the preference, or null if there is none.
 	   @exception QTException 
     */
	public static AtomContainer getPreference(int key)
			throws QTException {
		int[] atomcontainer = new int[] { 0 };
		StdQTException.checkError(GetQuickTimePreference(key, atomcontainer));
		// A zero container with a success code means the preference is not set.
		if (atomcontainer[0] == 0)
			return null;
		return new PreferenceContainer(atomcontainer[0]);
    }
	/**
 	   Sets the QuickTime preference referred to by key to newValue.
 	   @param key The key for the preference you want to set.
 	   @param newValue An atom container holding the new value of the preference.
 	   @exception QTException
     */
	public static void setPreference(int key, AtomContainer newValue)
			throws QTException {
		StdQTException
				.checkError(SetQuickTimePreference(key, QTObject.ID(newValue)));
    }
private static native short QTGetAccessKeys(byte[] classname, int flags, int[] container);
private static native short QTRegisterAccessKey(byte[] classname, int flags, int key);
private static native short QTUnregisterAccessKey(byte[] classname, int flags, int key);
private static native short GetQuickTimePreference(int key, int[] newValue);
private static native short SetQuickTimePreference(int key, int newValue);
   static Class loadClass(String name) {
     // ClassNotFoundException is checked, so it is rethrown as the unchecked NoClassDefFoundError,
     // which the static initializer can let escape.
     try {return Class.forName(name);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}
}
