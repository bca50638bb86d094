/*
 * Opens a sound input device by name through SPBOpenDevice and wraps the reference number the host
 * hands back. The native method is linked when the class initialises.
 */
package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.SoundLib;
import quicktime.util.QTUtils;

/**
 * An open sound input device; its ID is the device's reference number.
 */
public final class SPBDevice extends QTObject implements SoundLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(SPBDevice.class);
        }
    });

    /**
     * Opens the named device ("" for the default one) with the host's read (0) or write (1)
     * permission.
     */
    public SPBDevice(String deviceName, int permission) throws SoundException {
        super(open(deviceName, permission), null);
    }

    private static int open(String deviceName, int permission) throws SoundException {
        int[] refNum = new int[1];
        // String2PString turns the name into a length-prefixed byte string, bounded by 255. The
        // permission is narrowed to a short. A non-zero result throws before the unfilled
        // reference number is used.
        SoundException.checkError(SPBOpenDevice(QTUtils.String2PString(deviceName, 255), (short) permission, refNum));
        return refNum[0];
    }

    private static native short SPBOpenDevice(byte[] deviceName, short permission, int[] inRefNum);
}
