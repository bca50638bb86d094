/*
 * Media fixed to the time-code type; its getHandler returns a TimeCoder and never reaches Media's
 * type switch.
 */
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.Track;
import quicktime.std.qtcomponents.TimeCoder;

/**
 * Media of time codes ('tmcd'), read through a TimeCoder.
 */
public final class TimeCodeMedia extends Media {
    public TimeCodeMedia(Track track, int timeScale) throws QTException {
        super(track, 0x746d6364, timeScale); // 'tmcd'
    }

    /** The media's handler, a TimeCoder. */
    public TimeCoder getHandler() throws StdQTException {
        // A covariant override, so TimeCoder must be a MediaHandler subtype for this to compile.
        return TimeCoder.fromMedia(this);
    }
}
