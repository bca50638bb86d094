/*
 * Checks that each media type code yields the matching MediaHandler subclass, and that the audio,
 * Flash and movie handlers accept their own calls. handler() builds a fresh movie, track and media
 * for every type, so no state carries from one check to the next. call() reaches methods by
 * reflection, which lets one loop drive three audio handler classes.
 */
package quicktime.std.movies.media;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.util.QTHandle;

public class MediaHandlersTest {
    /**
     * Ordered to match TYPES: entry n goes with the code at characters 4n to 4n+3, and the last
     * entry, the base class, goes with tmcd.
     */
    private static final Class[] HANDLERS = { VideoMediaHandler.class, SoundMediaHandler.class,
        TextMediaHandler.class, SpriteMediaHandler.class, FlashMediaHandler.class, MPEGMediaHandler.class,
        StreamMediaHandler.class, MovieMediaHandler.class, QTVRMediaHandler.class, MediaHandler.class };
    /**
     * Ten four-character codes run together, so a code's index divided by 4 picks its HANDLERS
     * entry.
     */
    private static final String TYPES = "videsountextsprtflshMPEGstrmmoovqtvrtmcd";

    private static MediaHandler handler(String type) throws Exception {
        // For flsh, indexOf gives 16, and 16 / 4 = 4 selects FlashMediaHandler.
        int t = TYPES.indexOf(type);
        Track track = new Track(new Movie(), 320, 240, 1);
        MediaHandler h = new Media(track, quicktime.util.QTUtils.toOSType(type), 600).getHandler();
        assertSame(HANDLERS[t / 4], h.getClass());
        return h;
    }

    @Test
    public void eachMediaTypeGetsItsHandler() throws Exception {
        for (int i = 0; i < TYPES.length(); i += 4)
            handler(TYPES.substring(i, i + 4));
        // A TimeCodeMedia gets a TimeCoder, while a plain Media of type tmcd gets the base
        // MediaHandler.
        assertSame(quicktime.std.qtcomponents.TimeCoder.class, new TimeCodeMedia(new Track(new Movie(), 0, 0, 0), 30).getHandler().getClass());
    }

    /**
     * Matches only on name and argument count; the varargs are boxed and invoke unboxes them, so
     * 0.5f reaches a float parameter.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                return m.invoke(target, args);
        throw new NoSuchMethodException(name);
    }

    @Test
    public void soundHandlersBalanceMeterAndEqualize() throws Exception {
        // The MPEG and stream handlers must pass the same audio checks as the sound handler, since
        // all three are AudioMediaHandler.
        for (String type : new String[] { "soun", "MPEG", "strm" }) {
            MediaHandler h = handler(type);
            assertTrue(h instanceof AudioMediaHandler);
            call(h, "setBalance", 0.5f);
            call(h, "setSoundLevelMeteringEnabled", true);
            assertEquals(4, ((LevelMeterInfo) call(h, "getSoundLevelMeterInfo")).getSize());
            MediaEQSpectrumBands bands = (MediaEQSpectrumBands) call(h, "getSoundEqualizerBands", 3);
            assertEquals(3, bands.getCount());
            bands.setFrequency(2, 8000f);
            assertEquals(8000f, bands.getFrequency(2), 0);
            // Bands left untouched after creation read a frequency of 0.
            assertEquals(0f, bands.getFrequency(1), 0);
            call(h, "setSoundEqualizerBands", bands);
            assertEquals(3, ((int[]) call(h, "getSoundEqualizerBandLevels", 3)).length);
        }
    }

    @Test
    public void flashAndMovieMediaHandlers() throws Exception {
        FlashMediaHandler f = (FlashMediaHandler) handler("flsh");
        f.setPan((short) 1, (short) 2);
        f.setZoom((short) 2);
        f.setZoomRect(0, 0, 10, 10);
        f.setFlashVariable("/", "x", "1", false);

        MovieMediaHandler m = (MovieMediaHandler) handler("moov");
        assertNotNull(m.getCurrentMoviePropertyMatrix());
        assertEquals(1, m.getCurrentMoviePropertyTrackList().length);
        assertEquals(0x686e646c, m.getChildMovieDataReference(1, 0).getType()); // 'hndl'
        m.setChildMovieDataReference(1, 0, new DataRef(new QTHandle(4, true)));
        m.loadChildMovieFromDataReference(0);
    }
}
