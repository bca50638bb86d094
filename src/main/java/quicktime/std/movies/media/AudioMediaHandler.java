package quicktime.std.movies.media;

/**
 * Marks the handlers that play sound: they offer balance, level metering, the equalizer and bass
 * and treble.
 */
public interface AudioMediaHandler {
}
