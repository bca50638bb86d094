/*
 * Specialises AudioChannel for sound. One constructor wraps an id the dispatcher found, the other
 * creates a new channel of the sound subtype, and makeDescription supplies an empty
 * SoundDescription for the host to fill.
 */
package quicktime.std.sg;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.SampleDescription;
import quicktime.std.movies.media.SoundDescription;

/**
 * A sequence grabber channel that records sound.
 */
public final class SGSoundChannel extends AudioChannel {
    /** Wraps an existing channel id, as SGDispatcher does for a 'soun' subtype. */
    SGSoundChannel(int id, SequenceGrabber s) throws StdQTException {
        super(id, s);
    }

    /** A new sound channel in the grabber. */
    public SGSoundChannel(SequenceGrabber s) throws StdQTException {
        super(s, 0x736f756e); // 'soun'
    }

    /**
     * Gives the base class the description object for the samples this channel records.
     */
    SampleDescription makeDescription() throws QTException {
        return new SoundDescription(0); // the host fills in its format
    }
}
