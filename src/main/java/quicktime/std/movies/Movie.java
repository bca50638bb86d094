/*
 * Creates an empty movie and installs or removes its callbacks, keeping one MoviesDispatcher per
 * callback kind so the closure outlives its installation. Each setter builds the new dispatcher,
 * installs it and checks the error before dropping the old one. If a setter throws, the field
 * still holds the earlier dispatcher. The next-task callbacks are global, so a static table maps
 * each listener to its dispatcher for later removal.
 */
package quicktime.std.movies;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 * A movie. Each callback it installs runs through a dispatcher that the movie keeps until the
 * callback is removed or replaced.
 */
public final class Movie extends QTObject implements QuickTimeLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(Movie.class);
        }
    });

    /** The installed "next task needed sooner" callbacks, by listener. */
    private static Hashtable idleCallbacks = new Hashtable();

    /**
     * Each field holds the dispatcher the host currently calls, or null when none is installed.
     */
    private MoviesDispatcher progress, prePreroll, drawingComplete, wiredActions;

    /** A new, empty movie in memory. */
    public Movie() throws QTException {
        super(allocate());
    }

    private static int allocate() throws StdQTException {
        // NewMovie answers the movie directly, so the error must be fetched from GetMoviesError
        // right after the call.
        int movie = NewMovie(0);
        StdQTException.checkError(GetMoviesError());
        return movie;
    }

    /** Drops a dispatcher's closure once the host no longer holds it. */
    static MoviesDispatcher drop(MoviesDispatcher d) {
        // Always answers null so callers can clear a field in one statement, as in progress =
        // drop(progress).
        if (d != null) d.cleanupMethodClosure();
        return null;
    }

    public void setProgressProc(MovieProgress mp) throws StdQTException {
        MoviesDispatcher d = new MoviesDispatcher(this, mp);
        // These calls return nothing, so failure shows only through GetMoviesError on the next
        // line.
        SetMovieProgressProc(_ID(), d.ID(), 0);
        StdQTException.checkError(GetMoviesError());
        // The old dispatcher is dropped only after the new one has been installed and checked.
        drop(progress);
        progress = d;
    }

    public void removeProgressProc() throws StdQTException {
        // Passing 0 as the proc removes the callback from the host before the dispatcher is
        // dropped.
        SetMovieProgressProc(_ID(), 0, 0);
        StdQTException.checkError(GetMoviesError());
        progress = drop(progress);
    }

    /** Starts prerolling at time and rate; proc is told once, when it is done. */
    public void prePreroll(int time, float rate, MoviePrePreroll proc) throws StdQTException {
        MoviesDispatcher d = new MoviesDispatcher(this, proc);
        // The rate goes as 16.16 fixed point, so 1.0 becomes 0x10000.
        StdQTException.checkError(PrePrerollMovie(_ID(), time, QTUtils.X2Fix(rate), d.ID(), 0));
        // Kept in a field so the dispatcher lives until the host has called it.
        prePreroll = d;
    }

    public void setDrawingCompleteProc(int flags, MovieDrawingComplete mdc) throws StdQTException {
        MoviesDispatcher d = new MoviesDispatcher(this, mdc);
        StdQTException.checkError(SetMovieDrawingCompleteProc(_ID(), flags, d.ID(), 0));
        drop(drawingComplete);
        drawingComplete = d;
    }

    public void removeDrawingCompleteProc() throws StdQTException {
        StdQTException.checkError(SetMovieDrawingCompleteProc(_ID(), 0, 0, 0));
        drawingComplete = drop(drawingComplete);
    }

    public void setExecuteWiredActionsProc(ExecutingWiredAction wa) throws StdQTException {
        MoviesDispatcher d = new MoviesDispatcher(this, wa);
        SetMovieExecuteWiredActionsProc(_ID(), d.ID(), 0);
        StdQTException.checkError(GetMoviesError());
        drop(wiredActions);
        wiredActions = d;
    }

    public void removeExecuteWiredActionsProc() throws StdQTException {
        SetMovieExecuteWiredActionsProc(_ID(), 0, 0);
        StdQTException.checkError(GetMoviesError());
        wiredActions = drop(wiredActions);
    }

    /** Asks to be told, in the given time scale, when the next task is needed sooner. */
    public static void installNextTaskNeededSoonerCallback(NextTaskNeededSooner tns, int scale, int flags)
        throws StdQTException {
        // Installing again for the same listener first removes its earlier dispatcher, so each
        // listener has at most one entry.
        uninstallNextTaskNeededSoonerCallback(tns);
        IdleDispatcher d = new IdleDispatcher(tns);
        StdQTException.checkError(QTInstallNextTaskNeededSoonerCallback(d.ID(), scale, flags, 0));
        // Stored only after the host accepts it, so a failed install leaves no entry.
        idleCallbacks.put(tns, d);
    }

    public static void uninstallNextTaskNeededSoonerCallback(NextTaskNeededSooner tns) throws StdQTException {
        IdleDispatcher d = (IdleDispatcher) idleCallbacks.get(tns);
        // Nothing is installed for this listener, so it returns without calling the host.
        if (d == null) return;
        StdQTException.checkError(QTUninstallNextTaskNeededSoonerCallback(d.ID(), 0));
        // The entry is removed and cleaned only after the host confirms the uninstall. If that
        // fails, the entry stays and the call can be repeated.
        idleCallbacks.remove(tns);
        d.cleanupMethodClosure();
    }

    private static native int NewMovie(int flags);
    private static native short GetMoviesError();
    private static native void SetMovieProgressProc(int movie, int proc, int refcon);
    private static native short PrePrerollMovie(int movie, int time, int rate, int proc, int refcon);
    private static native short SetMovieDrawingCompleteProc(int movie, int flags, int proc, int refcon);
    private static native void SetMovieExecuteWiredActionsProc(int movie, int proc, int refcon);
    private static native short QTInstallNextTaskNeededSoonerCallback(int proc, int scale, int flags, int refcon);
    private static native short QTUninstallNextTaskNeededSoonerCallback(int proc, int refcon);
}
