/*
 * An 84-byte QTByteObject that only package code creates.
 */
package quicktime.std.music;

import quicktime.util.QTByteObject;

/**
 * Describes a knob: its name, lowest, highest and default values, flags and ID (84 bytes).
 */
public final class KnobDescription extends QTByteObject {
    KnobDescription() {
        super(84);
    }
}
