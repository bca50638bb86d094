/*
 * Checks sound handles and AIFF headers. A fresh handle holds only a header, and its size marks
 * where sample data starts. Appending data stores it inline with a zero data pointer. Setting an
 * external buffer drops the inline data and stores the buffer's address at the header. The AIFF
 * test writes a header to an open file and parses the same values back.
 */
package quicktime.sound;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.QTException;
import quicktime.io.OpenFile;
import quicktime.io.QTFile;
import quicktime.util.QTPointer;
import quicktime.util.QTPointerRef;

public class SndHandleTest {
    /**
     * Format codes passed to the headers and compared back as ints.
     */
    private static final int RAW = 0x72617720, TWOS = 0x74776f73;

    private static QTPointer samples(int n) throws QTException {
        QTPointer p = new QTPointer(n, false);
        // Byte i holds i, so byte 99 reads as 99; past 127 the cast wraps to negative values.
        for (int i = 0; i < n; i++)
            p.setByteAt(i, (byte) i);
        return p;
    }

    @Test
    public void buildsASampledSoundAndPlaysIt() throws Exception {
        SndHandle snd = new SndHandle(1, 44100f, 8, RAW);
        int header = snd.getSoundHeaderOffset();
        // With no samples yet, the handle's size is where sample data will start.
        int dataOffset = snd.getSize();
        assertTrue(header > 0 && dataOffset > header);
        SndInfo info = snd.parseSndHeader();
        assertEquals(dataOffset, info.dataOffset);
        assertEquals(44100f, info.sndData.getSampleRate(), 0f);
        // A handle holding only its header has no data to return, so getSoundData fails.
        try {
            snd.getSoundData();
            fail("a header alone holds no data");
        } catch (QTException e) {
        }

        snd.appendSoundData(samples(100));
        assertEquals(dataOffset + 100, snd.getSize());
        // A zero word at the header offset means the samples are held inline, after the header.
        assertEquals(0, snd.getIntAt(header));
        QTPointerRef data = snd.getSoundData();
        assertEquals(100, data.getSize());
        assertEquals(99, data.getByteAt(99));
        Sound.play(snd);

        // an external buffer replaces the samples held in the handle
        QTPointer external = samples(64);
        // The external buffer replaces the inline samples: the handle shrinks back to the header,
        // and the buffer's address goes into the header word.
        snd.setSoundData(external);
        assertEquals(dataOffset, snd.getSize());
        assertEquals(external._ID(), snd.getIntAt(header));
        assertSame(external, snd.getSoundData());
        Sound.play(snd);

        // A new inline buffer of 10 bytes switches back to inline data and clears the address
        // again.
        snd.appendSoundBuffer(10);
        assertEquals(dataOffset + 10, snd.getSize());
        assertEquals(0, snd.getIntAt(header));
        assertEquals(10, snd.getSoundData().getSize());
    }

    @Test
    public void appendingNoDataKeepsTheHeader() throws Exception {
        SndHandle snd = new SndHandle(1, 22050f, 8, RAW);
        int dataOffset = snd.getSize();
        snd.appendSoundData(samples(100));
        // Appending null drops the inline samples and leaves the header as it was.
        snd.appendSoundData(null);
        assertEquals(dataOffset, snd.getSize());
        assertEquals(dataOffset, snd.parseSndHeader().dataOffset);
        assertEquals(22050f, snd.parseSndHeader().sndData.getSampleRate(), 0f);
    }

    @Test
    public void writesAndParsesAnAIFFHeaderOnAnOpenFile() throws Exception {
        OpenFile file = new OpenFile(new QTFile("/tmp/tone.aiff"), 0x300);
        // Writes the header, parses it back from the same open file, and closes the file only
        // after parsing.
        SndInfo.setupAIFFHeader(file, 2, 44100f, 16, TWOS, 1000L, 54L);
        SndInfo info = SndInfo.parseAIFFHeader(file);
        file.close();
        assertEquals(1000, info.numFrames);
        assertEquals(54, info.dataOffset);
        assertEquals(TWOS, info.sndData.getFormat());
        assertEquals(2, info.sndData.getNumChannels());
        assertEquals(16, info.sndData.getSampleSize());
        assertEquals(44100f, info.sndData.getSampleRate(), 0f);
    }
}
