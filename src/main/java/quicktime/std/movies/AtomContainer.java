/*
 * Wraps a container handle; subclasses pass the handle, its owner and whether it is locked.
 */
package quicktime.std.movies;

import quicktime.util.QTHandleRef;

/**
 * A handle holding a tree of atoms, which host calls build and read.
 */
public class AtomContainer extends QTHandleRef {
    /** Wraps an existing container handle that belongs to owner. */
    protected AtomContainer(int container, Object owner, boolean locked) {
        super(container, owner, locked);
    }
}
