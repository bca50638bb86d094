/*
 * Wraps a graphics port pointer obtained in one of three ways: a new offscreen world from
 * QTNewGWorld, the host's current port, or a compression sequence's previous-frame buffer. The
 * owner passed along tells whose port it is: null for worlds made here, a fresh Object for the
 * current port, and the sequence for its buffer. Static fields initialise in textual order, so
 * linkage is set before scratch, whose creation calls the native allocator.
 */
package quicktime.qd;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.image.CSequence;
import quicktime.util.QTPointerRef;

/**
 * A graphics port: an offscreen graphics world made here or by the host, or the current port.
 */
public final class QDGraphics extends QTPointerRef implements QuickTimeLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QDGraphics.class);
        }
    });

    /**
     * A small offscreen world to make current when a call needs some port to draw in. It lives as
     * long as the class, so no session disposes it.
     */
    public static final QDGraphics scratch = makeScratch();

    /**
     * If the host cannot allocate the 1 by 1, 32-bit world, the exception is swallowed and scratch
     * is null; otherwise the class itself is the owner.
     */
    private static QDGraphics makeScratch() {
        try {
            return new QDGraphics(allocate(32, new QDRect(0, 0, 1, 1)), QDGraphics.class);
        } catch (QTException e) {
            return null;
        }
    }

    /**
     * A new offscreen graphics world of the given pixel format (e.g. 32, 32-bit ARGB) whose port
     * bounds are the given rectangle.
     */
    public QDGraphics(int pixelFormat, QDRect bounds) throws QTException {
        super(allocate(pixelFormat, bounds), 0, null);
    }

    private QDGraphics(int port, Object owner) {
        super(port, 0, owner);
    }

    private static int allocate(int pixelFormat, QDRect bounds) throws QDException {
        // The host writes the new world's pointer into this one-element array. No colour table,
        // device or flags are passed (all 0).
        int[] gWorld = { 0 };
        // A non-zero result throws before the unfilled 0 can be returned.
        QDException.checkError(QTNewGWorld(gWorld, pixelFormat, bounds.getRect(), 0, 0, 0));
        return gWorld[0];
    }

    /** The current port. */
    public static QDGraphics getPort() {
        int[] port = { 0 };
        int[] device = { 0 };
        // The device half of the answer is fetched but not used.
        GetGWorld(port, device);
        return new QDGraphics(port[0], new Object()); // the host's port, not this session's
    }

    /** The world that holds the previous frame of a compression sequence. */
    public static QDGraphics fromCSequence(CSequence seq) throws StdQTException {
        int[] gWorld = { 0 };
        // The buffer pointer comes back through the array only when the call succeeds; otherwise
        // checkError throws.
        StdQTException.checkError(GetCSequencePrevBuffer(ID(seq), gWorld));
        // The sequence becomes the owner, so the buffer stays tied to it.
        return new QDGraphics(gWorld[0], seq);
    }

    public QDRect getPortRect() {
        QDRect r = new QDRect();
        // The rectangle's own byte array is passed, so the host writes the bounds straight into
        // the new QDRect.
        GetPortBounds(_ID(), r.getRect());
        return r;
    }

    /** The pixel map of this world, owned by it. */
    public PixMap getPixMap() {
        // IsPortOffscreen answers a byte, and any non-zero value counts as offscreen.
        return new PixMap(GetGWorldPixMap(_ID()), this, IsPortOffscreen(_ID()) != 0);
    }

    private static native short QTNewGWorld(int[] offscreenGWorld, int pixelFormat, byte[] boundsRect, int cTable, int aGDevice, int flags);
    private static native void GetGWorld(int[] port, int[] gdh);
    private static native short GetCSequencePrevBuffer(int seqID, int[] gWorld);
    private static native void GetPortBounds(int port, byte[] rect);
    private static native int GetGWorldPixMap(int offscreenGWorld);
    private static native byte IsPortOffscreen(int port);
}
