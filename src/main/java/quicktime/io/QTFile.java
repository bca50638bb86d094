/*
 * Extends java.io.File with host conversions: a path becomes the host's 70-byte spec, optionally
 * after a security manager check, and an alias is resolved back into a path. Native methods are
 * linked when the class loads, and every host result goes through QTIOException.checkError with
 * the path, or "alias", in the message.
 */
package quicktime.io;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.QTUtils;

/**
 * A file named by its path, which the host knows by a file spec (70 bytes: volume, parent
 * directory and name). Permissions are 0x100 for reading and 0x200 for writing.
 */
public class QTFile extends File implements QuickTimeLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTFile.class);
        }
    });

    public QTFile(String path) {
        super(path);
    }

    /**
     * Asks the security manager, when one is installed, whether the path may be read (0x100)
     * and written (0x200); a refusal throws SecurityException.
     */
    public static void checkSecurity(String path, int permissions) {
        SecurityManager sm = System.getSecurityManager();
        if (sm == null) return;
        // Each bit is checked on its own, so 0x300 asks for both read and write.
        if ((permissions & 0x100) != 0) sm.checkRead(path);
        if ((permissions & 0x200) != 0) sm.checkWrite(path);
    }

    /** The host's spec of this file, after the security check for the permissions if asked. */
    public byte[] getFSSpec(boolean checkSecurity, int permissions) throws QTIOException {
        try {
            // The canonical path resolves links and ".." so the check sees the real file; its
            // IOException becomes a QTIOException.
            if (checkSecurity) checkSecurity(getCanonicalPath(), permissions);
        } catch (IOException ioe) {
            throw new QTIOException(ioe.getMessage());
        }
        byte[] spec = new byte[70];
        // The host converts the absolute path, passed as a C string, and fills spec; a failure
        // names the path as it was given.
        QTIOException.checkError(NativePathNameToFSSpec(QTUtils.String2CString(getAbsolutePath()), spec, 0), getPath());
        return spec;
    }

    /** A new alias that records this file. */
    public AliasHandle newAlias(boolean minimal) throws QTException {
        return AliasHandle.fromQTFile(this, minimal);
    }

    /** The file an alias names. */
    public static QTFile resolveAlias(AliasHandle alias) throws QTException {
        byte[] spec = new byte[70];
        // No starting file is passed, and the one-byte was-changed answer is ignored; a null alias
        // passes id 0.
        QTIOException.checkError(ResolveAlias(null, QTObject.ID(alias), spec, new byte[1]), "alias");
        byte[] path = new byte[1024];
        QTIOException.checkError(FSSpecToNativePathName(spec, path, path.length, 0), "alias");
        return new QTFile(QTUtils.CString2String(path, 0));
    }

    private static native short NativePathNameToFSSpec(byte[] path, byte[] spec, int flags);
    private static native short FSSpecToNativePathName(byte[] spec, byte[] path, int length, int flags);
    private static native short ResolveAlias(byte[] fromFile, int alias, byte[] target, byte[] wasChanged);
}
