/*
 * Creates a new movie track through a native call and wraps its handle, with the movie as owner.
 */
package quicktime.std.movies;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 * A track of a movie.
 */
public final class Track extends QTObject implements QuickTimeLib {
    /**
     * Links the native methods at class initialization, with this class's permissions through
     * doPrivileged.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(Track.class);
        }
    });

    /** A new track at the end of the movie, of the given size (pixels) and volume (1 is full). */
    public Track(Movie movie, float width, float height, float volume) throws QTException {
        super(allocate(movie, width, height, volume), movie);
    }

    /**
     * Static so it can run inside the super call; QTUtils converts the three floats into the int
     * and short forms NewMovieTrack takes, and the movie error is checked before the handle is
     * returned.
     */
    private static int allocate(Movie movie, float width, float height, float volume) throws StdQTException {
        int track = NewMovieTrack(QTObject.ID(movie), QTUtils.X2Fix(width), QTUtils.X2Fix(height),
                                  QTUtils.X2ShortFix(volume));
        StdQTException.checkError(GetMoviesError());
        return track;
    }

    private static native int NewMovieTrack(int movie, int width, int height, short volume);
    private static native short GetMoviesError();
}
