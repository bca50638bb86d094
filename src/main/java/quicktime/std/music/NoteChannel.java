/*
 * Wraps a note channel handle; the allocator's ID goes to the QTObject base, and the allocator
 * itself is held for the channel's lifetime.
 */
package quicktime.std.music;

import quicktime.QTObject;

/**
 * A note channel of a note allocator.
 */
public final class NoteChannel extends QTObject {
    /** The allocator the channel was made by, which alone can dispose it; kept to outlive it. */
    final NoteAllocator allocator;

    /** Wraps channel, a note channel of na that belongs to owner (null when it is this object's). */
    NoteChannel(NoteAllocator na, int channel, Object owner) {
        super(channel, owner, ID(na));
        allocator = na;
    }
}
