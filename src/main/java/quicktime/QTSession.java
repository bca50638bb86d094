/*
 * Tracks one process-wide session flag, guarded by the class lock in open and close. open calls
 * the host's enter routine, and close disposes all recorded native objects before the exit
 * routine. Loading the class first links its native methods through QTNative.
 */
package quicktime;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

/**
 * Opens and closes the session with the host; no host call may be made outside one. Also answers
 * what the platform and the security settings allow.
 */
public final class QTSession implements QuickTimeLib {
    /**
     * Linked inside doPrivileged so the library load and binding run with this code's own
     * permissions, whatever the caller.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTSession.class);
        }
    });

    private static boolean initialized = false;

    private QTSession() {}

    /** Starts the session; a second call does nothing. */
    public static synchronized void open() throws QTException {
        if (initialized) return;
        // When the host call fails, the flag stays false and the QTException propagates, so a
        // later open tries again.
        QTException.checkError(EnterMovies());
        initialized = true;
    }

    /**
     * Ends the session, first disposing every native object it still holds; does nothing when
     * none is open.
     */
    public static synchronized void close() {
        if (!initialized) return;
        // Objects are disposed while the host is still entered.
        QTObjectManagement.removeAll();
        ExitMovies();
        initialized = false;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * True when this is the given system: 1 the classic Mac OS, 2 Windows, 4 Mac OS X.
     */
    public static boolean isCurrentOS(int os) {
        // "Mac OS X" matches 4, an older "Mac OS" name matches 1 and "Windows 10" matches 2; other
        // codes, including sums like 3, give false.
        String name = System.getProperty("os.name", "");
        boolean mac = name.startsWith("Mac OS");
        switch (os) {
        case 1: return mac && !name.endsWith("X");
        case 2: return name.startsWith("Windows");
        case 4: return mac && name.endsWith("X");
        default: return false;
        }
    }

    /** True when a security manager is installed. */
    public static boolean hasSecurityRestrictions() {
        return System.getSecurityManager() != null;
    }

    /** Full screen is allowed only without security restrictions. */
    public static boolean canDoFullScreen() {
        return !hasSecurityRestrictions();
    }

    /** The major version of the host framework. */
    public static int getQTVersion() throws QTException {
        int[] version = new int[1];
        QTException.checkError(Gestalt(0x7174696d, version)); // 'qtim'
        // The major version sits in the top byte: a response of 0x06500000 gives 6.
        return (version[0] >>> 24) & 0xff;
    }

    private static native short EnterMovies();
    private static native void ExitMovies();
    private static native short Gestalt(int selector, int[] response);
}
