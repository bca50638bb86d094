package quicktime.std.music;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.util.QTByteObject;

/**
 * How a synthesizer is connected: client, input and output port IDs, MIDI channel, flags and a
 * unique ID (32 bytes).
 */
public final class SynthesizerConnections extends QTByteObject {
    public SynthesizerConnections() {
        super(32);
    }

    /**
     * The connections of a sound bank file: the first reserved field (at 24) holds an alias of the
     * file, so that the registered device can find the file again after a restart.
     */
    public SynthesizerConnections(QTFile soundBank) throws QTException {
        this();
        setIntAt(24, soundBank.newAlias(false)._ID());
    }
}
