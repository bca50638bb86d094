/*
 * Creates a host movie controller for a movie and lets Java code filter its actions. The static
 * allocate makes the controller before the Component constructor runs. setActionFilter and
 * removeActionFilter install or clear a MoviesDispatcher, and the filter field keeps the one
 * currently installed.
 */
package quicktime.std.movies;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.comp.Component;

/**
 * The component that plays a movie and lets the user control it.
 */
public final class MovieController extends Component implements QuickTimeLib {
    /**
     * Links this class's native methods when the class initializes, before any of them can run;
     * doPrivileged makes the link use this class's permissions, not the caller's.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(MovieController.class);
        }
    });

    private MoviesDispatcher filter;

    /** A controller for the movie, placed in movieRect as someFlags say. */
    public MovieController(Movie theMovie, QDRect movieRect, int someFlags) throws QTException {
        super(allocate(theMovie, movieRect, someFlags), null);
    }

    /**
     * Static so it can run inside the super call; reading the movies error right after the native
     * call makes a failed creation throw before the handle reaches Component.
     */
    private static int allocate(Movie theMovie, QDRect movieRect, int someFlags) throws StdQTException {
        int mc = NewMovieController(QTObject.ID(theMovie), movieRect.getRect(), someFlags);
        StdQTException.checkError(GetMoviesError());
        return mc;
    }

    /** Lets the filter see each action first; the idle action only when doIdle is true. */
    public void setActionFilter(ActionFilter af, boolean doIdle) throws StdQTException {
        MoviesDispatcher d = new MoviesDispatcher(this, af, doIdle);
        StdQTException.checkError(MCSetActionFilterWithRefCon(_ID(), d.ID(), 0));
        // The old dispatcher is dropped only once the host has accepted d; if the call throws, the
        // old filter stays installed and in the field.
        Movie.drop(filter);
        filter = d;
    }

    public void removeActionFilter() throws StdQTException {
        StdQTException.checkError(MCSetActionFilterWithRefCon(_ID(), 0, 0));
        filter = Movie.drop(filter);
    }

    private static native int NewMovieController(int movie, byte[] movieRect, int someFlags);
    private static native short GetMoviesError();
    private static native int MCSetActionFilterWithRefCon(int mc, int filter, int refCon);
}
