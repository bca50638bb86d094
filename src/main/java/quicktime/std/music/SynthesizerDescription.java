/*
 * A 132-byte QTByteObject that only package code creates, unlike the public ToneDescription.
 */
package quicktime.std.music;

import quicktime.util.QTByteObject;

/**
 * Describes a synthesizer: its type, name, flags, voice, part, instrument and drum counts and
 * masks, outputs, latency, and controller, instrument and drum sets (132 bytes).
 */
public final class SynthesizerDescription extends QTByteObject {
    SynthesizerDescription() {
        super(132);
    }
}
