/*
 * Callback given a duration and flags, returning an int; it gets no movie.
 */
package quicktime.std.movies;

/**
 * Told when the host needs its next task sooner: within duration, in the scale it was installed
 * with.
 */
public interface NextTaskNeededSooner {
    int execute(int duration, int flags);
}
