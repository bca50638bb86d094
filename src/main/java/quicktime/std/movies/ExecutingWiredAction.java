/*
 * Implemented by callers and wrapped by Movie in a dispatcher when installed.
 */
package quicktime.std.movies;

/**
 * Sees a movie's wired actions before they run; the answer is the host's error code.
 */
public interface ExecutingWiredAction {
    short execute(Movie m, int flags, AtomContainer actions);
}
