package quicktime.std.image;

import static org.junit.Assert.*;
import static quicktime.Records.*;

import org.junit.Test;

public class RecordsTest {
    @Test
    public void dataRateParamsSerialiseBigEndianAndClone() throws Exception {
        DataRateParams p = new DataRateParams(0x0A0B0C0D, 2, 3, 4, 5, 0x01020304);
        byte[] stream = serialize(p);
        assertTrue(holdsBigEndian(stream, 0x0A0B0C0D) && holdsBigEndian(stream, 0x01020304));
        DataRateParams back = (DataRateParams) deserialize(stream);
        assertEquals(0x0A0B0C0D, back.getDataRate());
        assertEquals(4, back.getKeyFrameRate());
        assertEquals(0x01020304, back.getMinTemporalQuality());
        assertEquals(0x0A0B0C0D, p.getDataRate());

        DataRateParams copy = (DataRateParams) p.clone();
        p.setDataRate(9);
        assertEquals(0x0A0B0C0D, copy.getDataRate());
    }

    @Test
    public void pixelFormatInfoComesFromTheHostAndSerialises() throws Exception {
        assertTrue(ICMPixelFormatInfo.isValidPixelFormat(32));
        ICMPixelFormatInfo info = ICMPixelFormatInfo.getPixelFormatInfo(32);
        byte[] b = info.getBytes();
        for (int i = 4; i < 36; i++)
            b[i] = (byte) i;
        int flags = info.getFormatFlags();
        byte[] stream = serialize(info);
        assertTrue(holdsBigEndian(stream, flags));
        assertArrayEquals(b, ((ICMPixelFormatInfo) deserialize(stream)).getBytes());
        assertNotNull(ICMPixelFormatInfo.setPixelFormatInfo(32));
    }
}
