/*
 * Exercises the sequence grabber wrappers: channel getters and setters round-trip their values,
 * and a channel can be disposed only by the grabber that created it. The data test drives the
 * data-callback dispatcher directly with raw native IDs, checking that it rebuilds Java objects
 * before calling the installed SGDataProc. One native offset cell is shared across those calls, so
 * each call's result becomes the next call's offset. The last test builds a DigitizerInfo from a
 * native-order byte record and checks which fields survive Java serialisation.
 */
package quicktime.std.sg;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.DataRef;
import quicktime.std.movies.media.SoundDescription;
import quicktime.std.movies.media.UserData;
import quicktime.util.QTPointer;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;

public class SequenceGrabberTest {
    @Test
    public void channelsOfEachKind() throws Exception {
        SequenceGrabber sg = new SequenceGrabber();
        SGSoundChannel sound = new SGSoundChannel(sg);
        SGMusicChannel music = new SGMusicChannel(sg);
        SGVideoChannel video = new SGVideoChannel(sg);
        SGTextChannel text = new SGTextChannel(sg);

        // volume: a float through the host's signed 8.8 fixed point
        music.setVolume(-1.5f);
        // -1.5 is -384 in 8.8 (-1.5 × 256), which is exactly representable, so the round trip is
        // checked with a delta of 0.
        assertEquals(-1.5f, music.getVolume(), 0);

        video.setUsage(5);
        video.setPlayFlags(2);
        assertEquals(5, video.getUsage());
        assertEquals(2, video.getPlayFlags());

        // The name and flags are stored together and come back as one SGDataSourceInfo.
        text.setDataSourceName("Built-in input", 3);
        SGDataSourceInfo source = text.getDataSourceName();
        assertEquals("Built-in input", source.name);
        assertEquals(3, source.flags);

        // Each channel kind reports a description of its own media: the sound channel a
        // SoundDescription, and the music and text channels their 'musi' and 'text' data formats.
        assertTrue(sound.getSampleDescription() instanceof SoundDescription);
        assertEquals(QTUtils.toOSType("musi"), music.getMusicDescription().getDataFormat());
        assertEquals(QTUtils.toOSType("text"), text.getSampleDescription().getDataFormat());

        // These last calls assert little; the test mainly needs them to return without throwing.
        video.setSettings(new UserData());
        assertNotNull(video.getSettings());
        video.setDevice("Camera");
        video.setOutput(new SGOutput(sg, new DataRef("file:///tmp/grab.mov"), 0));
        music.setInstrument(music.getInstrument());
    }

    @Test
    public void onlyTheOwnerDisposesAChannel() throws Exception {
        final SequenceGrabber sg = new SequenceGrabber(), other = new SequenceGrabber();
        final SGVideoChannel c = new SGVideoChannel(sg);
        int id = c._ID();
        assertTrue(id != 0);
        // Disposing through a grabber that did not create the channel fails with -50 and leaves
        // the channel's native ID untouched.
        assertError(-50, () -> other.disposeChannel(c));
        assertEquals(id, c._ID());
        // The owner's disposal zeroes the ID and unlinks the grabber, so a second disposal has
        // nothing to act on and fails as well.
        sg.disposeChannel(c);
        assertEquals(0, c._ID());
        assertNull(c.getSequenceGrabber());
        assertError(-50, () -> sg.disposeChannel(c));
        // A channel needs a grabber; null is refused with the same code.
        assertError(-50, () -> new SGSoundChannel(null));
    }

    @Test
    public void dataReachesTheProcThroughTheDispatcher() throws Exception {
        SequenceGrabber sg = new SequenceGrabber();
        final List<Object> seen = new ArrayList<>();
        sg.setDataProc(new SGDataProc() {
            // The proc records every argument it gets and throws for a negative write type. It
            // returns the offset advanced by the data size, which the dispatcher writes back
            // through the offset pointer.
            public int execute(SGChannel c, QTPointerRef data, int offset, int chRefCon, int time, short writeType)
                throws QTException {
                if (writeType < 0) throw new QTException(writeType);
                seen.addAll(Arrays.asList(c.getClass(), c._ID(), c.getSequenceGrabber(), data._ID(), data.getSize(),
                    offset, chRefCon, time, writeType));
                return offset + data.getSize();
            }
        });
        Object d = dispatcher(sg, "dataProc");

        // buffer is the 16 bytes handed over on each call; offset is a native int cell that the
        // dispatcher reads the offset from and writes the proc's result into, starting at 100.
        QTPointer buffer = new QTPointer(16, true), offset = new QTPointer(4, true);
        offset.setIntAt(0, 100);
        SGChannel[] channels = { new SGSoundChannel(sg), new SGVideoChannel(sg), new SGMusicChannel(sg),
            new SGTextChannel(sg) };
        for (SGChannel c : channels) {
            seen.clear();
            int before = offset.getIntAt(0);
            // The arguments are channel ID, data pointer, size 16, offset pointer, chRefCon 7,
            // time 600 and write type 1; the dispatcher returns 0 on success.
            assertEquals((short) 0, callBack(d, "callbackProc", c._ID(), buffer._ID(), 16, offset._ID(), 7, 600,
                (short) 1, 0));
            // a new wrapper of the channel's own class, in the grabber
            assertEquals(Arrays.asList(c.getClass(), c._ID(), sg, buffer._ID(), 16, before, 7, 600, (short) 1), seen);
            // The result lands in the cell, so the four channels see 100, 116, 132 and 148 and
            // leave 164 behind.
            assertEquals(before + 16, offset.getIntAt(0));
        }
        // no offset pointer: the proc gets 0 and nothing is written back
        callBack(d, "callbackProc", channels[0]._ID(), buffer._ID(), 16, 0, 7, 600, (short) 1, 0);
        // Of the nine values recorded per call, index size-4 is the offset argument.
        assertEquals(0, seen.get(seen.size() - 4));

        seen.clear();
        // The grabber's own ID names no channel, so the dispatcher answers -2005 without calling
        // the proc.
        assertEquals("not a channel", (short) -2005, callBack(d, "callbackProc", sg._ID(), buffer._ID(), 16,
            offset._ID(), 0, 0, (short) 1, 0));
        // The proc throws QTException(-9405) for this write type, and the dispatcher passes that
        // code back as its result. Because the throw comes before seen.addAll, neither this call
        // nor the previous one records anything.
        assertEquals((short) -9405, callBack(d, "callbackProc", channels[1]._ID(), buffer._ID(), 16, offset._ID(),
            0, 0, (short) -9405, 0));
        assertTrue(seen.isEmpty());

        sg.setDataProc(null);
        assertNull(field(sg, "dataProc"));
        assertNull("the old closure is dropped", field(d, "mMethodClosure"));
    }

    @Test
    public void digitizerInfoTravelsBigEndian() throws Exception {
        // The record is filled in native order; offsets 2 and 6 hold the two capability ints, and
        // 28 to 36 hold the five shorts read back below.
        ByteBuffer b = ByteBuffer.allocate(DigitizerInfo.kNativeSize).order(ByteOrder.nativeOrder());
        b.putShort(0, (short) 0x0102).putInt(2, 0x11223344).putInt(6, 0x55667788).putInt(14, 9);
        b.putShort(18, (short) 5).putInt(20, 0x7777).putInt(24, 0x8888);
        b.putShort(28, (short) 120).putShort(30, (short) 160).putShort(32, (short) 480).putShort(34, (short) 640);
        b.putShort(36, (short) 256).putInt(38, 0x9999);
        DigitizerInfo info = new DigitizerInfo(b.array());
        assertEquals(Arrays.asList(0x11223344, 0x55667788, 120, 160, 480, 640, 256),
            Arrays.asList(info.getInputCapabilityFlags(), info.getOutputCapabilityFlags(), (int) info.getMinDestHeight(),
                (int) info.getMinDestWidth(), (int) info.getmaxDestHeight(), (int) info.getmaxDestWidth(),
                (int) info.getblendLevels()));

        // Serialising writes ints big-endian, so 0x11223344 appears as the bytes 11 22 33 44
        // whatever the host order.
        byte[] stream = serialize(info);
        assertTrue(holdsBigEndian(stream, 0x11223344));
        DigitizerInfo back = (DigitizerInfo) deserialize(stream);
        // Deserialising rebuilds the record in native order, so apart from the dropped ranges it
        // matches the input byte for byte.
        ByteBuffer expected = ByteBuffer.wrap(b.array().clone()).order(ByteOrder.nativeOrder());
        expected.putShort(18, (short) 0).putInt(20, 0).putInt(24, 0).putInt(38, 0); // 18-27 and 38-41 are not kept
        assertArrayEquals(expected.array(), back.getBytes());
        assertArrayEquals("serialising leaves the record alone", b.array(), info.getBytes());
    }
}
