/*
 * Views a host record through its pointer; the package-private constructor fixes the size at 20
 * bytes and ties the view to owner.
 */
package quicktime.std.movies;

import quicktime.util.QTPointerRef;

/**
 * The host's request for a movie outside this one (20 bytes): the target type at 0, a pointer to
 * the movie's name at 4 and its ID at 8; the answer goes into the movie at 12 and its controller
 * at 16.
 */
public final class QTGetExternalMovieRecord extends QTPointerRef {
    QTGetExternalMovieRecord(int ptr, Object owner) {
        super(ptr, 20, owner);
    }
}
