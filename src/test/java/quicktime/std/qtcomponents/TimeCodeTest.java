/*
 * Checks the time code handler's conversions between frame numbers, time code fields and text,
 * along with its stored flags, display options and source references. It also checks that
 * TimeCodeDef, TimeCodeDescription and TCTextOptions copy and serialise their bytes. def() and
 * options() build the records that the tests share.
 */
package quicktime.std.qtcomponents;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import org.junit.Test;

import quicktime.qd.QDColor;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.movies.media.Media;
import quicktime.std.movies.media.TimeCodeMedia;
import quicktime.std.movies.media.UserData;
import quicktime.util.QTHandle;

public class TimeCodeTest {
    static final int TMCD = 0x746d6364;

    /**
     * Scale divided by duration gives frames per second: 2500 / 100 = 25, which matches fps.
     */
    static TimeCodeDef def(int flags, int scale, int duration, int fps) {
        TimeCodeDef def = new TimeCodeDef();
        def.setFlags(flags);
        def.setTimeScale(scale);
        def.setFrameDuration(duration);
        def.setFramesPerSecond(fps);
        return def;
    }

    static TCTextOptions options(int font, int face, int size) {
        TCTextOptions o = new TCTextOptions();
        o.setTXFont(font);
        o.setTXFace(face);
        o.setTXSize(size);
        // Each color is built from six bytes.
        o.setForeColor(QDColor.fromArray(new byte[] { 1, 2, 3, 4, 5, 6 }, 6));
        o.setBackColor(QDColor.fromArray(new byte[] { 7, 8, 9, 10, 11, 12 }, 6));
        return o;
    }

    @Test
    public void timeCoderConvertsAndKeepsItsSettings() throws Exception {
        Media media = new TimeCodeMedia(new Track(new Movie(), 0, 0, 0), 2500);
        TimeCoder coder = (TimeCoder) media.getHandler();
        TimeCodeDef def = def(0, 2500, 100, 25);
        // 1 h 2 min 5 s and 7 frames at 25 fps: (62 × 60 + 5) × 25 + 7 = 93132.
        int frame = ((1 * 60 + 2) * 60 + 5) * 25 + 7;
        TimeCodeTime time = coder.toTimeCode(frame, def);
        assertEquals("1:2:5:7", time.getHours() + ":" + time.getMinutes() + ":" + time.getSeconds() + ":" + time.getFrames());
        assertEquals(frame, coder.toFrameNumber(new TimeCodeTime(1, 2, 5, 7), def));
        // Both the time form and the frame number form give two-digit fields.
        assertEquals("01:02:05:07", coder.timeCodeToString(def, time));
        assertEquals("01:02:05:07", coder.timeCodeToString(def, frame));

        // Of the 3 passed in, only bit 0 is kept here, so the flags read back as 1.
        coder.setFlags(3, 1);
        assertEquals(1, coder.getFlags());
        TCTextOptions shown = options(21, 1, 18);
        coder.setDisplayOptions(shown);
        assertArrayEquals(shown.getBytes(), coder.getDisplayOptions().getBytes());

        TimeCodeDescription desc = new TimeCodeDescription();
        QTHandle source = new QTHandle(new byte[] { 1, 2 });
        coder.setSourceRef(desc, source);
        // The handle is stored by ID and read back as the same handle.
        assertEquals(source._ID(), coder.getSourceRef(desc)._ID());
        UserData data = new UserData();
        coder.setUserDataSourceRef(desc, data);
        assertEquals(data._ID(), coder.getUserDataSourceRef(desc)._ID());
    }

    @Test
    public void descriptionHoldsItsDefinitionAtTwenty() throws Exception {
        TimeCodeDef def = def(1, 2997, 100, 30);
        TimeCodeDescription desc = new TimeCodeDescription();
        desc.setTimeCodeDef(def);
        // The definition's flags sit at offset 20 of the description.
        assertEquals(def.getFlags(), desc.getIntAt(20));
        TimeCodeDescription copy = (TimeCodeDescription) desc.clone();
        desc.setTimeCodeDef(new TimeCodeDef());
        // Replacing the original's definition with an empty one makes it read time scale 0, while
        // the clone's bytes stay as they were.
        assertEquals(0, desc.getTimeCodeDef().getTimeScale());
        assertArrayEquals(def.getBytes(), copy.getTimeCodeDef().getBytes());
        assertEquals(TMCD, copy.getDataFormat());
    }

    @Test
    public void definitionSerialisesItsIntsAndCopies() throws Exception {
        TimeCodeDef def = def(1, 0x01020304, 100, 30);
        byte[] stream = serialize(def);
        // The time scale appears in the stream in big-endian order.
        assertTrue(holdsBigEndian(stream, 0x01020304));
        TimeCodeDef back = (TimeCodeDef) deserialize(stream);
        assertArrayEquals(def.getBytes(), back.getBytes());
        // A flags value of 1 shows as dropFrame=true in toString.
        assertTrue(back.toString().contains("dropFrame=true"));
        TimeCodeDef copy = (TimeCodeDef) def.clone();
        copy.setFlags(0);
        assertEquals(1, def.getFlags());
    }

    @Test
    public void framesPerSecondAbove127StayPositive() {
        TimeCodeDef def = new TimeCodeDef();
        def.setFramesPerSecond(200);
        // 200 reads back as 200, not as a negative value.
        assertEquals(200, def.getFramesPerSecond());
    }

    @Test
    public void textOptionsSerialiseTenShortsBigEndian() throws Exception {
        TCTextOptions o = options(0x0102, 0x0304, 12);
        byte[] stream = serialize(o);
        // Font 0x0102 followed by face 0x0304 appear as four consecutive bytes, so the shorts are
        // written in that order, high byte first.
        assertTrue(holdsBigEndian(stream, 0x01020304));
        assertEquals(0x0102, o.getTXFont());
        TCTextOptions back = (TCTextOptions) deserialize(stream);
        assertArrayEquals(o.getBytes(), back.getBytes());
        // The colors are compared by their text form.
        assertEquals(o.getBackColor().toString(), back.getBackColor().toString());
    }
}
