/*
 * Checks that an image compression sequence compresses each frame of a graphics world. It also
 * checks that the sound compression dialog stores its settings, keeping only the low 16 bits of
 * sizes and counts.
 */
package quicktime.std.qtcomponents;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.util.RawEncodedImage;

public class StandardCompressionTest {
    static final int IMA4 = 0x696d6134, ULAW = 0x756c6177, RAW = 0x72617720;

    @Test
    public void imageSequenceCompressesFrames() throws Exception {
        // 4 by 2 pixels at 32 bits each make 8 × 4 = 32 bytes, which is the dataSize of every
        // frame.
        QDGraphics gw = new QDGraphics(32, new QDRect(0, 0, 4, 2));
        RawEncodedImage pixels = RawEncodedImage.fromPixMap(gw.getPixMap());
        ImageCompressionDialog dialog = new ImageCompressionDialog();
        SCSequence seq = dialog.compressSequenceBegin(gw, gw.getPortRect());
        assertSame(dialog, seq.getDialog());
        assertTrue(seq.getDescription()._ID() != 0);
        for (int i = 1; i <= 2; i++) {
            // Offset 28 is the last pixel; writing the frame number there and reading it back from
            // the compressed data shows that each frame is taken fresh.
            pixels.setInt(28, i);
            SCInfo frame = seq.compressFrame(gw, null);
            assertEquals(32, frame.dataSize);
            // A notSyncFlag of 0 marks every frame as a sync frame.
            assertEquals(0, frame.notSyncFlag);
            assertEquals(i, frame.data.getIntAt(28));
        }
        seq.getDescription().dispose();

        // Beginning a sequence without a graphics world or a rectangle is refused with -50.
        StdQTException e = assertThrows(StdQTException.class, () -> dialog.compressSequenceBegin(null, null));
        assertEquals(-50, e.errorCode());
    }

    @Test
    public void soundSettingsAndCompressionList() throws Exception {
        SoundCompressionDialog d = new SoundCompressionDialog();
        // The compression list starts out null, and setting null clears it again.
        assertNull(d.getInfoCompressionList());
        d.setInfoSampleRate(44100.5f);
        d.setInfoSampleSize(16);
        d.setInfoChannelCount(2);
        d.setInfoCompression(IMA4);
        d.setInfoCompressionList(new int[] { IMA4, ULAW, RAW });
        assertEquals(44100.5f, d.getInfoSampleRate(), 0);
        assertEquals(16, d.getInfoSampleSize());
        assertEquals(2, d.getInfoChannelCount());
        assertEquals(IMA4, d.getInfoCompression());
        assertArrayEquals(new int[] { IMA4, ULAW, RAW }, d.getInfoCompressionList());

        // Only the low 16 bits are kept, so 65536 + 8 reads back as 8 and 65536 + 1 as 1.
        d.setInfoSampleSize(65536 + 8);
        d.setInfoChannelCount(65536 + 1);
        assertEquals(8, d.getInfoSampleSize());
        assertEquals(1, d.getInfoChannelCount());
        d.setInfoCompressionList(null);
        assertNull(d.getInfoCompressionList());
    }
}
