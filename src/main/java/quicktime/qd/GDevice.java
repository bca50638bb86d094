/*
 * Wraps the host's main screen device. The native method is linked when the class initialises, and
 * getMain asks the host for the device and wraps it with no owner.
 */
package quicktime.qd;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

/**
 * A graphics device (a screen).
 */
public final class GDevice extends QTObject implements QuickTimeLib {
    /**
     * The native methods of this class are linked inside a privileged block while the class
     * initialises.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(GDevice.class);
        }
    });

    private GDevice(int gdh, Object owner) {
        super(gdh, owner);
    }

    /** The main screen. */
    public static GDevice getMain() {
        return new GDevice(GetMainDevice(), null);
    }

    private static native int GetMainDevice();
}
