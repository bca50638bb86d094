/*
 * Single-method callback given the movie and its pre-preroll error code.
 */
package quicktime.std.movies;

/**
 * Told once, when a movie's pre-preroll is done, with its error code.
 */
public interface MoviePrePreroll {
    void execute(Movie m, int err);
}
