package quicktime.std.movies.media;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.image.GraphicsMode;
import quicktime.std.image.Matrix;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.util.QTHandle;
import quicktime.util.QTPointer;

public class MediaHandlersTest {
    private static final Class[] HANDLERS = { VideoMediaHandler.class, SoundMediaHandler.class,
        TextMediaHandler.class, SpriteMediaHandler.class, FlashMediaHandler.class, MPEGMediaHandler.class,
        StreamMediaHandler.class, MovieMediaHandler.class, QTVRMediaHandler.class, MediaHandler.class };
    private static final String TYPES = "videsountextsprtflshMPEGstrmmoovqtvrtmcd";

    private static MediaHandler handler(String type) throws Exception {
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
        assertSame(quicktime.std.qtcomponents.TimeCoder.class, new TimeCodeMedia(new Track(new Movie(), 0, 0, 0), 30).getHandler().getClass());
    }

    @Test
    public void videoAndVisualHandlers() throws Exception {
        VideoMediaHandler v = (VideoMediaHandler) handler("vide");
        assertEquals(0, v.getStatistics(), 0);
        v.resetStatistics();
        assertEquals(0, v.getStallCount());
        v.setGraphicsMode(new GraphicsMode(64, null));
        assertEquals(0, v.getGraphicsMode().getGraphicsMode());
        assertFalse(v.getTrackOpaque());
        assertEquals(0, v.hitTestForTargetRefCon(0, new QDPoint(1, 2)));
        assertFalse(v.hitTestTargetRefCon(1, 2, new QDPoint(1, 2)));
        v.setPublicInfo(0x6e616d65, new QTPointer(4, true));
        assertEquals(1, v.getPublicInfo(0x6e616d65).getSize());
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                return m.invoke(target, args);
        throw new NoSuchMethodException(name);
    }

    @Test
    public void soundHandlersBalanceMeterAndEqualize() throws Exception {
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
            assertEquals(0f, bands.getFrequency(1), 0);
            call(h, "setSoundEqualizerBands", bands);
            assertEquals(3, ((int[]) call(h, "getSoundEqualizerBandLevels", 3)).length);
            call(h, "setSoundBassAndTreble", 10, -10);
            assertArrayEquals(new int[2], (int[]) call(h, "getSoundBassAndTreble"));
        }
    }

    @Test
    public void flashAndMovieMediaHandlers() throws Exception {
        FlashMediaHandler f = (FlashMediaHandler) handler("flsh");
        f.setPan((short) 1, (short) 2);
        f.setZoom((short) 2);
        f.setZoomRect(0, 0, 10, 10);
        assertEquals(0, f.getRefConBounds(1).getWidth());
        assertEquals(0, f.getRefConID(1) + f.idToRefCon(1) + f.getDisplayedFrameNumber() + f.frameNumberToMovieTime(3));
        assertEquals(0, f.frameLabelToMovieTime(new QTPointer(new byte[] { 'a', 0 })));
        f.setFlashVariable("/", "x", "1", false);
        assertEquals("0", f.getSupportedSwfVersion());

        MovieMediaHandler m = (MovieMediaHandler) handler("moov");
        assertEquals(0, m.getCurrentMoviePropertyDuration() + m.getCurrentMoviePropertyTimeScale());
        assertEquals(0, m.getCurrentMoviePropertyTime().getValue());
        assertEquals(0, m.getCurrentMoviePropertyNaturalBounds().getWidth());
        assertNotNull(m.getCurrentMoviePropertyMatrix());
        assertEquals(1, m.getCurrentMoviePropertyTrackList().length);
        assertEquals(0, m.getCurrentTrackPropertyMediaType(1));
        assertEquals(0x686e646c, m.getChildMovieDataReference(1, 0).getType()); // 'hndl'
        m.setChildMovieDataReference(1, 0, new DataRef(new QTHandle(4, true)));
        m.loadChildMovieFromDataReference(0);
    }

    @Test
    public void spriteMediaHandler() throws Exception {
        SpriteMediaHandler s = (SpriteMediaHandler) handler("sprt");
        s.setMatrix(1, new Matrix());
        s.setVisible(1, true);
        s.setLayer(1, 2);
        s.setGraphicsMode(1, new GraphicsMode());
        s.setImageIndex(1, 1);
        assertNotNull(s.getMatrix(1));
        assertEquals(0, s.hitTestAllSprites(0, new QDPoint(1, 1)));
        assertFalse(s.hitTestOneSprite(1, 0, new QDPoint(1, 1)));
        assertEquals(0, s.countSprites() + s.countImages() + s.getDisplayedSampleNumber());
        assertNotNull(s.getIndImageDescription(1));
        assertEquals("", s.getSpriteName(1) + s.getImageName(1));
        assertEquals(0, s.spriteIndexToID(1) + s.spriteIDtoIndex(1));
        s.setActionVariable(1, 2.5f);
        s.setActionVariableToString(1, "x");
        assertEquals(0, s.getSpriteImageGroupID(1));
        assertEquals(0, s.getSpriteImageRegistrationPoint(1).getXF(), 0);
        s.newImage(new DataRef(new QTHandle(4, true)), 0);
        s.disposeImage(1);
    }

    @Test
    public void textMediaSamplesAndSearch() throws Exception {
        TextMediaHandler t = (TextMediaHandler) handler("text");
        QTPointer text = new QTPointer("Hello".getBytes());
        assertEquals(0, t.addTextSample(text, 0, 0, 0, null, null, 0, new QDRect(0, 0, 100, 20), 0, 0, 0, 0, null, 600));
        FoundTextInfo found = t.findNextText(new QTPointer("ell".getBytes()), 0, 0);
        assertEquals(0, found.foundTime + found.foundDuration + found.offset);
        t.hiliteTextSample(0, 1, 3, null);
        t.setDropShadowOffset(new QDPoint(2, 2));
        t.setDropShadowTranslucency(128);
    }
}
