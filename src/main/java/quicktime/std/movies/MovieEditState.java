/*
 * Opaque saved-edit-state handle, owned by its movie and created only within this package.
 */
package quicktime.std.movies;

import quicktime.QTObject;

/**
 * A saved state of a movie's edits, which the movie can be restored to.
 */
public final class MovieEditState extends QTObject {
    MovieEditState(int state, Object movie) {
        super(state, movie);
    }
}
