/*
 * Checks StringHandle, which holds text in C format (bytes then a zero) or Pascal format (a length
 * byte then bytes). It also checks RawEncodedImage, a view of image bytes held in a Java array, a
 * QTPointer, a locked QTHandle, a PixMap or a sprite's image data. Conversions both ways, the
 * checks made on construction and the bounds on typed access are covered. Images over native
 * memory are shown to share that memory rather than copy it.
 */
package quicktime.util;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.QTException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.anim.Sprite;
import quicktime.std.anim.SpriteWorld;
import quicktime.std.image.CodecNameList;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;

public class StringAndImageTest {
    @Test
    public void stringHandlesBothWays() throws Exception {
        StringHandle c = new StringHandle("hello", StringHandle.kCStringFormat);
        // 'hello' takes 6 bytes: 5 characters and the terminating zero at index 5.
        assertEquals(6, c.getSize());
        assertEquals(5, c.getStringLength());
        assertEquals(0, c.getByteAt(5));
        assertEquals("hello", c.toJavaString());
        c.fromJavaString("hi");
        assertEquals("hi", c.toJavaString());

        StringHandle p = new StringHandle("pascal", StringHandle.kPStringFormat);
        // Byte 0 is the length, 6.
        assertEquals(6, p.getByteAt(0));
        assertEquals("pascal", p.toJavaString());
        p.fromJavaString("abc");
        // Rewriting the text keeps the handle's format.
        assertEquals(StringHandle.kPStringFormat, p.getFormat());
        p.setByteAt(0, (byte) 7); // a length past the handle's end
        assertEquals("reading fails: no text", "quicktime.util.StringHandle[]", p.toString());
    }

    @Test
    public void stringHandleChecks() {
        StringBuilder s = new StringBuilder();
        while (s.length() < 256) s.append('x');
        // 256 characters is one more than a Pascal length byte can hold, so construction fails
        // with -50.
        assertEquals(-50, assertThrows(QTException.class, () -> new StringHandle(s.toString(), StringHandle.kPStringFormat)).errorCode());
        // 3 is not a known format and is refused the same way.
        assertEquals(-50, assertThrows(QTException.class, () -> new StringHandle("abc", 3)).errorCode());
    }

    @Test
    public void codecNameAsString() throws Exception {
        // The codec name is taken as a Pascal string.
        StringHandle name = StringHandle.fromCodecName(new CodecNameList(1).getNth(0));
        assertEquals(StringHandle.kPStringFormat, name.getFormat());
        assertEquals("Raw", name.toJavaString());
    }

    @Test
    public void rawImagesFromArraysAndMemory() throws Exception {
        RawEncodedImage b = new RawEncodedImage(new byte[] { 1, 2, 3, 4 });
        assertEquals(3, b.getByte(2));
        // An image made from a byte array has no row size, reported as -1.
        assertEquals(-1, b.getRowBytes());

        // Two ints fill 8 bytes, and the 8 given is reported as the row size.
        RawEncodedImage i = new RawEncodedImage(new int[] { 0x11223344, 5 }, 8);
        assertEquals(8, i.getSize());
        assertEquals(8, i.getRowBytes());
        assertEquals(0x11223344, i.getInt(0));
        i.setInts(4, new int[] { 7 });
        assertEquals(7, i.getInt(4));
        // The clone has its own bytes and keeps the row size.
        RawEncodedImage copy = (RawEncodedImage) i.clone();
        copy.setInt(0, 9);
        assertEquals(0x11223344, i.getInt(0));
        assertEquals(8, copy.getRowBytes());
        // Offset 8 is the image's end, so not even one int fits.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> i.setInts(8, new int[] { 1 }));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> i.getShort(-1));
        // an int or a short must fit wholly inside the image
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> i.setInt(5, 1));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> i.setShort(7, (short) 1));

        QTPointer ptr = new QTPointer(8, true);
        // The image uses the pointer's memory, so its write shows in ptr.
        RawEncodedImage onPtr = RawEncodedImage.fromQTPointer(ptr);
        onPtr.setShort(2, (short) 0x1234);
        assertEquals(0x1234, ptr.getShortAt(2));

        QTHandle h = new QTHandle(new byte[] { 9, 8 });
        // Wrapping a handle locks it.
        RawEncodedImage onHandle = RawEncodedImage.fromQTHandle(h);
        assertTrue(h.isLocked());
        assertEquals(2, onHandle.getSize());
        assertEquals(8, onHandle.getByte(1));
    }

    @Test
    public void rawImagesOfPixMapAndSprite() throws Exception {
        // At 32 bits a pixel, a row of 4 pixels takes 16 bytes, and 3 rows take 48.
        QDGraphics gw = new QDGraphics(32, new QDRect(0, 0, 4, 3));
        RawEncodedImage pixels = RawEncodedImage.fromPixMap(gw.getPixMap());
        assertEquals(48, pixels.getSize());
        assertEquals(16, pixels.getRowBytes());
        // Offset 44 is the last pixel; a fresh view of the same PixMap reads it back, so the
        // memory is shared.
        pixels.setInt(44, 0x55);
        assertEquals(0x55, RawEncodedImage.fromPixMap(gw.getPixMap()).getInt(44));

        Sprite sprite = new Sprite(new SpriteWorld(gw, gw, null, null), new ImageDescription(0),
                new RawEncodedImage(4, true), new Matrix(), true, 0);
        // The sprite is created with a 4-byte image and then given the PixMap's bytes.
        sprite.setImageData(pixels);
        RawEncodedImage data = RawEncodedImage.fromSprite(sprite);
        // The sprite's image data is the same memory, though the view of it reports no row size.
        assertEquals(pixels._ID(), data._ID());
        assertEquals(48, data.getSize());
        assertEquals(-1, data.getRowBytes());
    }
}
