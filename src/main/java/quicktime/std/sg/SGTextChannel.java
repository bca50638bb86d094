/*
 * Specialises SGChannel for text. It wraps an existing channel id or creates a new channel of the
 * text subtype, and builds its sample description with the same type code as the channel itself.
 */
package quicktime.std.sg;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.SampleDescription;

/**
 * A sequence grabber channel that records text.
 */
public final class SGTextChannel extends SGChannel {
    /** Wraps an existing channel id, as SGDispatcher does for a 'text' subtype. */
    SGTextChannel(int id, SequenceGrabber s) throws StdQTException {
        super(id, s);
    }

    /** A new text channel in the grabber. */
    public SGTextChannel(SequenceGrabber s) throws StdQTException {
        super(s, 0x74657874); // 'text'
    }

    SampleDescription makeDescription() throws QTException {
        // Uses the same type code the constructor passes, so the description names the channel's
        // own subtype.
        return new SampleDescription(0x74657874);
    }
}
