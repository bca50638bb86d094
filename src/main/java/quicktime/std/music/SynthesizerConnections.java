package quicktime.std.music;

import quicktime.util.QTByteObject;

/**
 * How a synthesizer is connected: client, input and output port IDs, MIDI channel, flags and a
 * unique ID (32 bytes).
 */
public final class SynthesizerConnections extends QTByteObject {
    public SynthesizerConnections() {
        super(32);
    }
}
