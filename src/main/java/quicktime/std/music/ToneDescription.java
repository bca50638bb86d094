/*
 * A 76-byte QTByteObject that any caller may create, through its public constructor.
 */
package quicktime.std.music;

import quicktime.util.QTByteObject;

/**
 * Describes an instrument: synthesizer type and name, instrument name and number, and its
 * General MIDI number (76 bytes).
 */
public final class ToneDescription extends QTByteObject {
    public ToneDescription() {
        super(76);
    }
}
