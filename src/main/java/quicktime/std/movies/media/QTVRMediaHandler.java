/*
 * Media handler subclass that adds nothing beyond a package-private constructor; loading the class
 * links its native methods through a privileged static initializer.
 */
package quicktime.std.movies.media;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

public final class QTVRMediaHandler extends MediaHandler implements QuickTimeLib
{
	QTVRMediaHandler(int id, Object owner)									{ super(id, owner); }

	private static Object linkage;
	static 
	{
		class PrivelegedAction { 
		    void establish() {
 				linkage = java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
 					public Object run() {
						return QTNative.linkNativeMethods(QTVRMediaHandlerClass == null ? 
								(QTVRMediaHandlerClass = classForName("quicktime.std.movies.media.QTVRMediaHandler"))
								: QTVRMediaHandlerClass
								);
 					}
 				});
		    }
		}
		new PrivelegedAction().establish(); 
	}

	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError so the static initializer can call
	 * it without handling checked exceptions.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class QTVRMediaHandlerClass;
}
