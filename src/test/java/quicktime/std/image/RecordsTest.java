/*
 * Tests the image records that wrap native bytes. The helpers view arrays in native order and pack
 * three 16-bit channels into a color. Each test fills a record, through setters or by writing its
 * bytes directly, then copies it by serialisation or clone. It checks which values carry over and
 * that copy and original stay independent.
 */
package quicktime.std.image;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import quicktime.TestSupport;
import quicktime.qd.QDColor;

public class RecordsTest {
    /**
     * ByteBuffer.wrap shares the array, so writes land in it; the record tests rely on getBytes
     * handing out the record's own array.
     */
    static ByteBuffer nativeView(byte[] b) {
        return ByteBuffer.wrap(b).order(ByteOrder.nativeOrder());
    }

    static QDColor color(int r, int g, int b) {
        byte[] rgb = new byte[6];
        // Red, green and blue go in as native-order shorts at offsets 0, 2 and 4.
        nativeView(rgb).putShort((short) r).putShort((short) g).putShort((short) b);
        return QDColor.fromArray(rgb, 6);
    }

    @Test
    public void graphicsMode() throws Exception {
        GraphicsMode g = new GraphicsMode(36, color(1, 2, 0xfffe));
        assertFalse(g.isGraphicsModeOpaque());
        int[] opaque = { 0, 64, 259 };
        for (int i = 0; i < opaque.length; i++) {
            g.setGraphicsMode(opaque[i]);
            assertTrue(g.isGraphicsModeOpaque());
        }
        GraphicsMode back = TestSupport.roundTrip(new GraphicsMode(36, color(1, 2, 0xfffe)));
        assertEquals(36, back.getGraphicsMode());
        // Blue is 0xfffe, a negative short, so it is masked back to its unsigned value before the
        // compare.
        assertEquals(0xfffe, nativeView(back.getColor().getRGBColor()).getShort(4) & 0xffff);

        GraphicsMode copy = (GraphicsMode) back.clone();
        copy.setColor(null);
        // A null color on the clone gives an all-zero color, while the original keeps its green of
        // 2.
        assertEquals(0, nativeView(copy.getColor().getRGBColor()).getShort(4));
        assertEquals(2, nativeView(back.getColor().getRGBColor()).getShort(2));
    }

    @Test
    public void frameTime() throws Exception {
        ICMFrameTime f = new ICMFrameTime();
        assertEquals(1, f.getFlags());
        // A fresh frame time has flags 1 and 48 in the int at offset 24, and both survive the
        // round trip below.
        assertEquals(48, nativeView(f.getBytes()).getInt(24));
        assertNull(f.getBase());
        // 2^40 needs more than 32 bits, so this checks that the value is kept as a full long; the
        // virtual start time 2^33 does the same.
        f.setValue(1L << 40);
        f.setScale(600);
        f.setDuration(20);
        f.setRate(1.5f);
        f.setFrameNumber(7);
        f.setVirtualStartTime(1L << 33);
        f.setVirtualDuration(9);
        ICMFrameTime back = TestSupport.roundTrip(f);
        assertEquals(1L << 40, back.getValue());
        assertEquals(600, back.getScale());
        assertEquals(20, back.getDuration());
        assertEquals(1.5f, back.getRate(), 0);
        assertEquals(7, back.getFrameNumber());
        assertEquals(1, back.getFlags());
        assertEquals(1L << 33, back.getVirtualStartTime());
        assertEquals(9, back.getVirtualDuration());
        assertEquals(48, nativeView(back.getBytes()).getInt(24));
    }

    @Test
    public void codecInfoRoundTripKeepsMinimumSize() throws Exception {
        CodecInfo info = new CodecInfo(0, CodecComponent.anyCodec);
        // Version, vendor, compression speed, minimum height and width, and an int at 68 are
        // written straight into the native bytes at these offsets.
        nativeView(info.getBytes()).putShort(32, (short) 2).putInt(36, 0x6170706c).putShort(54, (short) 60000)
                .putShort(60, (short) 16).putShort(62, (short) 8).putInt(68, 77);
        CodecInfo back = TestSupport.roundTrip(info);
        assertEquals(2, back.getVersion());
        assertEquals(0x6170706c, back.getVendor());
        // 60000 is beyond a signed short, so the speed must read back unsigned.
        assertEquals(60000, back.getCompressionSpeed());
        assertEquals(16, back.getMinimumHeight());
        assertEquals(8, back.getMinimumWidth());
        // The int at offset 68 is not carried by the round trip, while the original still holds
        // 77.
        assertEquals(0, nativeView(back.getBytes()).getInt(68));
        assertEquals(77, nativeView(info.getBytes()).getInt(68));
    }

    @Test
    public void dataRateParamsSerialiseBigEndianAndClone() throws Exception {
        DataRateParams p = new DataRateParams(0x0A0B0C0D, 2, 3, 4, 5, 0x01020304);
        byte[] stream = serialize(p);
        // The first and last constructor arguments both appear big-endian in the stream.
        assertTrue(holdsBigEndian(stream, 0x0A0B0C0D) && holdsBigEndian(stream, 0x01020304));
        DataRateParams back = (DataRateParams) deserialize(stream);
        assertEquals(0x0A0B0C0D, back.getDataRate());
        assertEquals(4, back.getKeyFrameRate());
        assertEquals(0x01020304, back.getMinTemporalQuality());
        assertEquals(0x0A0B0C0D, p.getDataRate());

        // Changing the original's rate after cloning leaves the clone at its old rate.
        DataRateParams copy = (DataRateParams) p.clone();
        p.setDataRate(9);
        assertEquals(0x0A0B0C0D, copy.getDataRate());
    }

    @Test
    public void pixelFormatInfoComesFromTheHostAndSerialises() throws Exception {
        ICMPixelFormatInfo info = ICMPixelFormatInfo.getPixelFormatInfo(32);
        byte[] b = info.getBytes();
        // Bytes 4 to 35 each take their own index, so the flags are read after these writes.
        for (int i = 4; i < 36; i++)
            b[i] = (byte) i;
        int flags = info.getFormatFlags();
        byte[] stream = serialize(info);
        // The flags go into the stream big-endian, and every byte comes back unchanged.
        assertTrue(holdsBigEndian(stream, flags));
        assertArrayEquals(b, ((ICMPixelFormatInfo) deserialize(stream)).getBytes());
    }
}
