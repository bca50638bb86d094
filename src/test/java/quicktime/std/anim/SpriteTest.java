/*
 * Builds a sprite world over an offscreen destination and image port, then adds sprites made from
 * each encoded-image kind. It checks how bounds, matrix, image data and removal affect one
 * another. A second test shows that an EncodedImage subclass the sprite code does not recognise is
 * refused with error -50, both when a sprite is built and when its image data is replaced.
 */
package quicktime.std.anim;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.qd.QDColor;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsMode;
import quicktime.std.image.ImageDescription;
import quicktime.std.image.Matrix;
import quicktime.util.ByteEncodedImage;
import quicktime.util.EncodedImage;
import quicktime.util.IntEncodedImage;
import quicktime.util.RawEncodedImage;

public class SpriteTest {
    @Test
    public void spriteWorldJob() throws Exception {
        QDGraphics dest = new QDGraphics(32, new QDRect(0, 0, 200, 100));
        QDGraphics img = new QDGraphics(32, new QDRect(0, 0, 100, 50));
        // The background color comes from six zero bytes, three 16-bit channels all zero.
        SpriteWorld sw = new SpriteWorld(dest, img, QDColor.fromArray(new byte[6], 6), null);
        ImageDescription desc = new ImageDescription(0);
        Sprite a = new Sprite(sw, desc, new ByteEncodedImage(new byte[16]), new Matrix(), true, 1);
        Sprite b = new Sprite(sw, desc, new IntEncodedImage(new int[4]), new Matrix(), true, 2);
        // Byte, int and raw encoded images are all accepted, and each sprite gets a nonzero native
        // ID.
        Sprite c = new Sprite(sw, desc, new RawEncodedImage(16, true), new Matrix(), false, 3);
        assertTrue(a._ID() != 0 && b._ID() != 0 && c._ID() != 0);

        sw.setBounds(new QDRect(10, 20, 200, 25));
        Matrix m = sw.getMatrix();
        // Bounds of 200×25 over the 100×50 image give scale 200/100 = 2 and 25/50 = 0.5, with the
        // left edge 10 as the x translation.
        assertEquals(2.0f, m.getSx(), 0);
        assertEquals(0.5f, m.getSy(), 0);
        assertEquals(10.0f, m.getTx(), 0);
        assertRect(sw.getBounds(), 10, 20, 200, 25);
        sw.setMatrix(null);
        // A null matrix resets the bounds to the image port's own 0, 0, 100, 50.
        assertRect(sw.getBounds(), 0, 0, 100, 50);

        sw.setGraphicsMode(null);
        sw.setGraphicsMode(new GraphicsMode(64, null));
        sw.setClip(null);
        sw.setFlags(1, 1);
        sw.invalidate(null);
        sw.invalidate(new QDRect(0, 0, 5, 5));
        a.invalidate();

        a.setImageDescription(desc);
        assertEquals(desc._ID(), a.getImageDescription()._ID());
        RawEncodedImage data = new RawEncodedImage(24, true);
        // The first replacement, 24 bytes, reports a change and sets the stored size to 24.
        assertTrue(b.setImageDataIfDifferent(data));
        assertEquals(24, b.getImageDataSize());
        // The later 8-byte image reports no change and leaves the stored size at 24.
        assertFalse(b.setImageDataIfDifferent(new ByteEncodedImage(new byte[8])));
        assertEquals(24, b.getImageDataSize());

        a.remove();
        // Removing one sprite detaches only that sprite; the other keeps its world.
        assertNull(a.getSpriteWorld());
        assertSame(sw, b.getSpriteWorld());
    }

    private static void assertRect(QDRect r, int x, int y, int w, int h) {
        assertEquals(x, r.getX());
        assertEquals(y, r.getY());
        assertEquals(w, r.getWidth());
        assertEquals(h, r.getHeight());
    }

    @Test
    public void unknownImageKindIsParamErr() throws Exception {
        QDGraphics gw = new QDGraphics(32, new QDRect(0, 0, 8, 8));
        SpriteWorld sw = new SpriteWorld(gw, gw, null, null);
        EncodedImage other = new EncodedImage() {
            public int getSize() {
                return 0;
            }
        };
        assertEquals(-50, assertThrows(StdQTException.class,
                () -> new Sprite(sw, new ImageDescription(0), other, new Matrix(), true, 0)).errorCode());
        Sprite s = new Sprite(sw, new ImageDescription(0), new RawEncodedImage(4, true), new Matrix(), true, 0);
        assertEquals(-50, assertThrows(StdQTException.class, () -> s.setImageData(other)).errorCode());
    }
}
