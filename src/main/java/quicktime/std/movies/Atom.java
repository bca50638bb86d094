/*
 * Wraps an atom's offset with no owner; it means something only together with its container.
 */
package quicktime.std.movies;

import quicktime.QTObject;

/**
 * An atom of an atom container: its ID is the atom's offset in the container.
 */
public final class Atom extends QTObject {
    Atom(int atom) {
        super(atom, null);
    }
}
