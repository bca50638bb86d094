/*
 * Fixed 16-byte view of the host record at ptr, tied to owner; only this package creates one.
 */
package quicktime.std.movies;

import quicktime.util.QTPointerRef;

/**
 * The host's record of where an event's actions go (16 bytes): the action atom's container at 0
 * and atom at 4, the target track at 8 and the target's reference constant at 12.
 */
public final class ResolvedQTEventSpec extends QTPointerRef {
    ResolvedQTEventSpec(int ptr, Object owner) {
        super(ptr, 16, owner);
    }
}
