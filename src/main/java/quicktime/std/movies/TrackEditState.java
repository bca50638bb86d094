/*
 * Opaque saved-edit-state handle, owned by its track and created only within this package.
 */
package quicktime.std.movies;

import quicktime.QTObject;

/**
 * A saved state of a track's edits, which the track can be restored to.
 */
public final class TrackEditState extends QTObject {
    TrackEditState(int state, Object track) {
        super(state, track);
    }
}
