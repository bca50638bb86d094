/*
 * Single-method callback that receives the drawn movie and returns an int.
 */
package quicktime.std.movies;

/**
 * Told when a movie has drawn.
 */
public interface MovieDrawingComplete {
    int execute(Movie m);
}
