/*
 * Callback given the movie, a message, the operation and percentDone; returns an int.
 */
package quicktime.std.movies;

/**
 * Told how far a long movie operation has come; a non-zero answer cancels it.
 */
public interface MovieProgress {
    int execute(Movie m, int message, int whatOperation, float percentDone);
}
