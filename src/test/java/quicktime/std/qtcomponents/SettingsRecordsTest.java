/*
 * Checks that temporal and spatial compression settings survive serialisation, with their ints
 * written big-endian into the stream.
 */
package quicktime.std.qtcomponents;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import org.junit.Test;

public class SettingsRecordsTest {
    @Test
    public void temporalSettingsKeepTheirFieldsThroughSerialisation() throws Exception {
        TemporalSettings t = new TemporalSettings(0x01020304, 29.97f, 15);
        byte[] stream = serialize(t);
        assertTrue(holdsBigEndian(stream, 0x01020304));
        TemporalSettings back = (TemporalSettings) deserialize(stream);
        assertEquals(0x01020304, back.getTemporalQuality());
        // Compared within 1e-4 rather than exactly.
        assertEquals(29.97f, back.getFrameRate(), 1e-4);
        assertEquals(15, back.getKeyFrameRate());
    }

    @Test
    public void spatialSettingsSerialiseWithoutTheCodec() throws Exception {
        SpatialSettings s = new SpatialSettings(0x6A706567, null, 24, 0x00000300);
        // A nonzero byte at offset 4 that is not carried through serialisation, as the 0 read back
        // below shows.
        s.getBytes()[4] = 1;
        byte[] stream = serialize(s);
        assertTrue(holdsBigEndian(stream, 0x6A706567));
        SpatialSettings back = (SpatialSettings) deserialize(stream);
        assertEquals(0x6A706567, back.getCodecType());
        assertEquals(24, back.getDepth());
        assertEquals(0x300, back.getSpatialQuality());
        assertEquals(0, back.getBytes()[4]);
        // Settings rebuilt from the raw bytes read the same depth.
        assertEquals(24, new SpatialSettings(s.getBytes()).getDepth());
    }
}
