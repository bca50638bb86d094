/*
 * A 32-byte connections record that can point at a sound bank, through an alias whose ID is
 * written into the record.
 */
package quicktime.std.music;

import quicktime.QTException;
import quicktime.io.AliasHandle;
import quicktime.io.QTFile;
import quicktime.util.QTByteObject;

/**
 * How a synthesizer is connected: client, input and output port IDs, MIDI channel, flags and a
 * unique ID (32 bytes).
 */
public final class SynthesizerConnections extends QTByteObject {
    /** The sound bank's alias, kept while the connections name it. */
    private transient AliasHandle alias;

    public SynthesizerConnections() {
        super(32);
    }

    /**
     * The connections of a sound bank file: the first reserved field (at 24) holds an alias of the
     * file, so that the registered device can find the file again after a restart.
     */
    public SynthesizerConnections(QTFile soundBank) throws QTException {
        // this() allocates the 32 bytes first, so the int written at 24 (bytes 24 to 27) fits.
        this();
        alias = soundBank.newAlias(false);
        // Only the alias ID goes into the bytes, so the alias object must stay reachable through
        // the field.
        setIntAt(24, alias._ID());
    }
}
