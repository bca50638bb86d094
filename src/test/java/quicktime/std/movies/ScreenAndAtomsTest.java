/*
 * Checks bounds-checked reads from atom data taken out of a vector stream. It also checks the
 * full-screen helper's sizing, its begin and end calls, and its refusal to be constructed while a
 * security manager is installed.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import java.awt.Dimension;

import org.junit.Test;

import quicktime.qd.GDevice;
import quicktime.qd.QDDimension;
import quicktime.std.image.Curve;
import quicktime.std.image.VectorStream;

public class ScreenAndAtomsTest {
    @Test
    public void atomDataReadsWithinItsAtom() throws Exception {
        Curve c = new Curve();
        VectorStream vs = new VectorStream(c);
        byte[] data = { 3, 'a', 'b', 'c', 0, 0, 0, 0, 0, 0, 0, 0 };
        vs.addAtom(0x74657374, data); // 'test'
        AtomData d = AtomData.fromVectorStream(c, vs, 0x74657374);
        // The 12 bytes are a length-prefixed "abc" followed by nine zero bytes, the first of which
        // ends "abc" as a C string.
        assertEquals(12, d.getSize());
        assertEquals(3, d.getByte(0));
        assertEquals("abc", d.getPString(0));
        // From offset 1, the C string runs up to the zero after 'c'.
        assertEquals("abc", d.getCString(1));
        assertEquals(0, d.getInt(4) + d.getShort(8) + d.getLong(4), 0);
        assertEquals(0, d.getFloat(8) + d.getDouble(4), 0);
        // A length of 0 means the rest of the atom (12 - 4 = 8 bytes), and a length past the end
        // is cut to those same 8.
        assertEquals(8, d.getBytes(4, 0).length);
        assertEquals(3, d.getBytes(4, 3).length);
        assertEquals(8, d.getBytes(4, 9).length);
        // At the end offset an empty array comes back rather than an error.
        assertEquals(0, d.getBytes(12, 0).length);
        try {
            d.getByte(13);
            fail();
        } catch (IndexOutOfBoundsException expected) {
        }
        // a value must end inside the atom
        assertThrows(IndexOutOfBoundsException.class, () -> d.getByte(12));
        // An int at 10 would need bytes 10 to 13, past the 12-byte end.
        assertThrows(IndexOutOfBoundsException.class, () -> d.getInt(10));
    }

    @Test
    public void fullScreenSizesBeginAndEnd() throws Exception {
        FullScreen fs = new FullScreen();
        QDDimension req = fs.getPreflightSize(null, 70000, 480);
        // The width is cut to 16 bits: 70000 - 65536 = 4464.
        assertEquals(4464, req.getWidth());
        assertEquals(480, req.getHeight());
        assertEquals(new Dimension(640, 480), fs.preflightSize(null, 640, 480));
        fs.begin(0);
        fs.begin(GDevice.getMain(), 640, 480, 0);
        fs.end();
        fs.endFullScreen();

        // This manager allows every permission check, yet constructing still throws
        // SecurityException.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }
        });
        try {
            new FullScreen();
            fail();
        } catch (SecurityException expected) {
        } finally {
            // Clearing the manager keeps it from affecting later tests.
            System.setSecurityManager(null);
        }
    }
}
