package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.std.movies.Track;

/**
 * Media of time codes ('tmcd'), read through a TimeCoder.
 */
public final class TimeCodeMedia extends Media {
    public TimeCodeMedia(Track track, int timeScale) throws QTException {
        super(track, 0x746d6364, timeScale); // 'tmcd'
    }
}
