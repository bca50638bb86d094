/*
 * Points at one 44-byte codec name entry inside a list held by owner.
 */
package quicktime.std.image;

import quicktime.util.QTPointerRef;

/**
 * One entry of a codec name list, the host's CodecNameSpec: codec at 0, type at 4, type name
 * (Pascal string) at 8 and a handle to the codec's name at 40.
 */
public final class CodecName extends QTPointerRef {
    CodecName(int ptr, Object owner) {
        super(ptr, 44, owner);
    }
}
