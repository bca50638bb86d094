/*
 * Checks the generic, sound and music sample descriptions: their starting sizes, their field
 * accessors and the growth of the underlying handle. It also checks that clone() gives a copy
 * whose later edits don't reach the original.
 */
package quicktime.std.movies.media;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.std.music.MusicData;
import quicktime.std.qtcomponents.MovieImporter;
import quicktime.util.QTHandle;

public class SampleDescriptionTest {
    @Test
    public void sampleDescriptionFields() throws Exception {
        SampleDescription sd = new SampleDescription(0x61626364); // 'abcd'
        // A new description is 16 bytes and carries the given format code.
        assertEquals(16, sd.getSize());
        assertEquals(0x61626364, sd.getDataFormat());
        sd.setDataRefIndex(3);
        assertEquals(3, sd.getDataRefIndex());
        sd.lock();
        // Growing to 24 bytes works while locked, so offset 20 then holds a full int (20 + 4 =
        // 24).
        sd.setSize(24);
        assertEquals(24, sd.getSize());
        assertTrue(sd.isLocked());
        sd.setIntAt(20, 7); // within the grown handle

        SampleDescription copy = (SampleDescription) sd.clone();
        // Changing the copy's format leaves the original's format alone, and the int at offset 20
        // was copied along with the rest.
        copy.setDataFormat(0x77787977);
        assertEquals(0x61626364, sd.getDataFormat());
        assertEquals(7, copy.getIntAt(20));
        // toString names the class and shows the format as four characters.
        assertEquals("quicktime.std.movies.media.SampleDescription[format=abcd]", sd.toString());
        assertNotNull(SampleDescription.fromMovieImporter(new MovieImporter(0x57415645))); // 'WAVE'
    }

    @Test
    public void soundDescriptionFieldsAndExtensions() throws Exception {
        SoundDescription sd = new SoundDescription(0x736f7774); // 'sowt'
        // A sound description starts at 36 bytes.
        assertEquals(36, sd.getSize());
        sd.setNumberOfChannels(2);
        sd.setSampleSize(16);
        sd.setSampleRate(44099.6f);
        sd.setCompressionID(-1);
        sd.setVendor(0x6170706c);
        assertEquals(2, sd.getNumChannels());
        assertEquals(-1, sd.getCompressionID());
        // 44099.6 rounds to 44100; it is not cut down to 44099.
        assertEquals(44100, sd.getSampleRateRounded());
        SoundDescription copy = (SoundDescription) sd.clone();
        assertEquals(0x6170706c, copy.getVendor());
        assertEquals(16, copy.getSampleSize());

        // Extensions are keyed by type code, and the same code is used to read and to remove one.
        sd.addExtension(new QTHandle(8, true), 0x77617665); // 'wave'
        assertNotNull(sd.getExtension(0x77617665));
        sd.removeExtension(0x77617665);
    }

    @Test
    public void musicDescriptionKeepsItsTuneHeader() throws Exception {
        MusicDescription md = new MusicDescription();
        assertEquals(0x6d757369, md.getDataFormat()); // 'musi'
        assertNull(md.getTuneHeader());
        MusicData header = new MusicData(8);
        header.setIntAt(4, 99);
        md.setMusicFlags(1);
        md.setTuneHeader(header);
        // The 8-byte tune header is appended to a 20-byte description, giving 28.
        assertEquals(28, md.getSize());
        assertEquals(1, md.getMusicFlags());
        // The clone carries the header bytes, so the 99 at offset 4 survives.
        MusicData back = ((MusicDescription) md.clone()).getTuneHeader();
        assertEquals(8, back.getSize());
        assertEquals(99, back.getIntAt(4));
    }
}
