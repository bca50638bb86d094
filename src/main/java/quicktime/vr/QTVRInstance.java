/*
 * Gets the VR instance of a track as a movie controller plays it, then installs Java callbacks on
 * it. Each setter wraps the proc in a VRDispatcher and passes the dispatcher's ID (0 for a null
 * proc) to the host, always with refCon 0. keep then checks the host's error code before it
 * records the dispatcher in procs under a key for its kind. The procs table holds every installed
 * dispatcher for as long as the host may call it. A dispatcher that is replaced or removed is
 * released with cleanupMethodClosure only after the host has accepted the change.
 */
package quicktime.vr;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeVRLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.Track;

/**
 * The VR side of a VR track played by a movie controller. Each proc it installs runs through a
 * VRDispatcher that it keeps until the proc is removed or replaced.
 */
public final class QTVRInstance extends QTObject implements QuickTimeVRLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(QTVRInstance.class);
        }
    });

    /** The installed procs: by kind, intercepts by selector. */
    private final Hashtable procs = new Hashtable();

    /** The VR instance of qtvrTrack as mc plays it. */
    public QTVRInstance(Track qtvrTrack, MovieController mc) throws QTException {
        // The controller is passed as the owner of the instance.
        super(allocate(qtvrTrack, mc), mc);
    }

    private static int allocate(Track qtvrTrack, MovieController mc) throws StdQTException {
        // A one-element array receives the host's output value. It is read only after checkError
        // has passed.
        int[] vr = new int[1];
        StdQTException.checkError(QTVRGetQTVRInstance(vr, ID(qtvrTrack), ID(mc)));
        return vr[0];
    }

    /** Calls proc on entering each node; null removes it. */
    public void setEnteringNodeProc(QTVREnteringNode proc, int flags) throws StdQTException {
        // A null proc gives no dispatcher, so closure passes 0 to the host and keep removes the
        // entry for this kind.
        VRDispatcher d = proc == null ? null : new VRDispatcher(this, proc);
        keep("entering", d, QTVRSetEnteringNodeProc(_ID(), closure(d), 0, flags));
    }

    /** Calls proc before leaving each node; null removes it. */
    public void setLeavingNodeProc(QTVRLeavingNode proc, int flags) throws StdQTException {
        VRDispatcher d = proc == null ? null : new VRDispatcher(this, proc);
        keep("leaving", d, QTVRSetLeavingNodeProc(_ID(), closure(d), 0, flags));
    }

    /** Calls proc while the mouse is over a hot spot; null removes it. */
    public void setMouseOverHotSpotProc(QTVRMouseOverHotSpot proc, int flags) throws StdQTException {
        VRDispatcher d = proc == null ? null : new VRDispatcher(this, proc);
        keep("hotSpot", d, QTVRSetMouseOverHotSpotProc(_ID(), closure(d), 0, flags));
    }

    /** Lets proc see (and cancel) each operation of the selector; null removes it. */
    public void installInterceptProc(int selector, QTVRInterceptor proc, int flags) throws StdQTException {
        VRDispatcher d = proc == null ? null : new VRDispatcher(this, proc);
        // Each selector is its own key, so intercepts for different selectors coexist. Installing
        // again for the same selector releases the previous dispatcher.
        keep(new Integer(selector), d, QTVRInstallInterceptProc(_ID(), selector, closure(d), 0, flags));
    }

    /** Calls proc when the prescreen buffer has been drawn; null removes it. */
    public void setPrescreenImagingCompleteProc(QTVRImagingComplete proc, int flags) throws StdQTException {
        VRDispatcher d = proc == null ? null : new VRDispatcher(this, proc);
        keep("imaging", d, QTVRSetPrescreenImagingCompleteProc(_ID(), closure(d), 0, flags));
    }

    private static int closure(VRDispatcher d) {
        return d == null ? 0 : d.ID();
    }

    /** Once the host has taken d (err 0), drops the proc it replaces. */
    private void keep(Object kind, VRDispatcher d, int err) throws StdQTException {
        // The error is checked first, so a refused change leaves procs and the earlier dispatcher
        // untouched.
        StdQTException.checkError(err);
        // Hashtable cannot hold null values, so a null d removes the entry instead of storing
        // null. Both put and remove return the previous dispatcher, or null if there was none.
        VRDispatcher old = (VRDispatcher) (d == null ? procs.remove(kind) : procs.put(kind, d));
        if (old != null) old.cleanupMethodClosure();
    }

    private static native short QTVRGetQTVRInstance(int[] vr, int track, int mc);
    private static native short QTVRSetEnteringNodeProc(int vr, int proc, int refCon, int flags);
    private static native short QTVRSetLeavingNodeProc(int vr, int proc, int refCon, int flags);
    private static native short QTVRSetMouseOverHotSpotProc(int vr, int proc, int refCon, int flags);
    private static native short QTVRInstallInterceptProc(int vr, int selector, int proc, int refCon, int flags);
    private static native short QTVRSetPrescreenImagingCompleteProc(int vr, int proc, int refCon, int flags);
}
