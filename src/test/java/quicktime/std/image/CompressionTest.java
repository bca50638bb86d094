/*
 * Drives a compression sequence over an 8×8, 32-bit offscreen port. It compresses one frame from
 * each encoded-image kind, then sets quality, key frame rate, frame number, previous buffer,
 * data-rate parameters, packet size and time base. The other tests check that each missing port,
 * rectangle or image is refused with error -50, and that codecs can be found by subtype and listed
 * by name.
 */
package quicktime.std.image;

import static org.junit.Assert.*;
import static quicktime.TestSupport.assertError;

import org.junit.Test;

import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.util.ByteEncodedImage;
import quicktime.util.EncodedImage;
import quicktime.util.IntEncodedImage;
import quicktime.util.RawEncodedImage;

public class CompressionTest {
    @Test
    public void compressImageSequence() throws Exception {
        QDGraphics gw = new QDGraphics(32, new QDRect(0, 0, 8, 8));
        QDRect r = gw.getPortRect();
        // Creating the sequence also gives it an image description with its own native ID.
        CSequence seq = new CSequence(gw, r, 32, CodecComponent.anyCodec, 512, 512, 10, 0);
        assertTrue(seq._ID() != 0);
        assertTrue(seq.getDescription()._ID() != 0);

        EncodedImage[] frames = { new RawEncodedImage(256, true), new IntEncodedImage(new int[64]),
                new ByteEncodedImage(new byte[256]) };
        // Raw, int and byte images of 256 bytes each (64 ints are 256 bytes) all compress into the
        // same sequence.
        for (int i = 0; i < frames.length; i++)
            seq.compressFrame(gw, r, 0, frames[i]);
        seq.setQuality(256, 256);
        seq.setKeyFrameRate(5);
        seq.setFrameNumber(3);
        seq.setPrev(gw, null);
        // setPrev takes a null rectangle as well as the port rectangle, and a previous buffer
        // exists afterwards.
        seq.setPrev(gw, r);
        assertNotNull(seq.prevBuffer());
        seq.setDataRateParams(new DataRateParams());
        seq.setPreferredPacketSize(1400);
        seq.setTimeBase(null);
    }

    @Test
    public void missingArgumentsAreParamErr() throws Exception {
        QDGraphics gw = new QDGraphics(32, new QDRect(0, 0, 8, 8));
        QDRect r = gw.getPortRect();
        assertError(-50, () -> new CSequence(null, r, 32, CodecComponent.anyCodec, 0, 0, 0, 0));
        assertError(-50, () -> new CSequence(gw, null, 32, CodecComponent.anyCodec, 0, 0, 0, 0));
        CSequence seq = new CSequence(gw, r, 32, CodecComponent.anyCodec, 0, 0, 0, 0);
        RawEncodedImage frame = new RawEncodedImage(256, true);
        assertError(-50, () -> seq.compressFrame(null, r, 0, frame));
        assertError(-50, () -> seq.compressFrame(gw, null, 0, frame));
        // The cast picks the EncodedImage overload for the null argument.
        assertError(-50, () -> seq.compressFrame(gw, r, 0, (EncodedImage) null));
        assertError(-50, () -> seq.getMaxCompressionSize(null));
        assertError(-50, () -> seq.setPrev(null, r));
    }

    @Test
    public void findAndListCodecs() throws Exception {
        Decompressor d = Decompressor.findCodec(0x72617720, null);
        assertEquals(0x696d6463, d.getInfo().getType());
        assertEquals(0x72617720, d.getInfo().getSubType());
        // Searching again, starting after the only raw codec, finds nothing.
        assertNull(Decompressor.findCodec(0x72617720, d));

        CodecNameList list = new CodecNameList(1);
        assertEquals(1, list.getCount());
        CodecName name = list.getNth(0);
        // Entries start two bytes past the list's own pointer, and each entry holds the codec
        // subtype at offset 4.
        assertEquals(list._ID() + 2, name._ID());
        assertEquals(0x72617720, name.getIntAt(4));
        // With one entry, index 1 is out of range and throws.
        assertThrows(StdQTException.class, () -> list.getNth(1));
    }
}
