/*
 * Checks vector paths and vector stream atoms. A set of two paths is sized and queried for points,
 * lengths and the nearest point. Each kind of atom added to a stream is read back as big-endian
 * bytes under its tag.
 */
package quicktime.std.image;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.qd.QDColor;
import quicktime.qd.QDPoint;
import quicktime.std.movies.AtomData;

public class VectorTest {
    @Test
    public void paths() throws Exception {
        Curve curve = new Curve();
        GXPaths paths = new GXPaths(curve, new GXPath[] { new GXPath(2), new GXPath(1) });
        assertEquals(2, paths.getContours());
        // A 4-byte contour count comes first, then 24 bytes for the two-point path and 16 for the
        // one-point path, so the second path's count sits at 4 + 24 = 28.
        assertEquals(4 + 24 + 16, paths.getSize());
        assertEquals(2, RecordsTest.nativeView(paths.getBytes()).getInt(4));
        assertEquals(1, RecordsTest.nativeView(paths.getBytes()).getInt(28));

        PathPointInfo p = paths.getPathPoint(0, 1);
        assertFalse(p.isOnCurve());
        assertEquals(0, p.getPoint().getXF(), 0);
        assertEquals(2, paths.lengthToPoint(0, 5).length);
        assertEquals(0, paths.getNearestPathPoint(new QDPoint(1, 1)).getPathNumber());
    }

    @Test
    public void vectorStreamAtoms() throws Exception {
        VectorStream vs = new VectorStream(new Curve());
        QDColor color = RecordsTest.color(0x1234, 0x5678, 0x9abc);
        byte[] before = color.getRGBColor().clone();
        // The color is stored as alpha 0xffff followed by red, green and blue big-endian, and the
        // color's own native bytes stay as they were.
        vs.addAtom(color);
        assertArrayEquals(new byte[] { -1, -1, 0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc },
                bytes(vs.getAtomData(0x61726762))); // 'argb'
        assertArrayEquals(before, color.getRGBColor());

        vs.addAtom(0x77696474, 0x01020304);
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, bytes(vs.getAtomData(0x77696474)));

        // The point (1, -2) follows three 32-bit ones as two 16.16 fixed values: 1 as 00 01 00 00
        // and -2 as FF FE 00 00.
        vs.addAtom(true, new QDPoint[] { new QDPoint(1, -2) });
        assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 0, 0, -1, -2, 0, 0 },
                bytes(vs.getAtomData(0x70617468))); // 'path'

        vs.addAtom(new QDColor[] { RecordsTest.color(1, 2, 3), RecordsTest.color(4, 5, 6) });
        byte[] grad = bytes(vs.getAtomData(0x67726164)); // 'grad'
        // The two colors take 12 bytes each; the second entry is alpha 0xffff, then 4, 5 and 6,
        // then four zero bytes.
        assertEquals(24, grad.length);
        assertArrayEquals(new byte[] { -1, -1, 0, 4, 0, 5, 0, 6, 0, 0, 0, 0 }, java.util.Arrays.copyOfRange(grad, 12, 24));

        vs.removeAtom(0x77696474);
        // A removed tag reads back as empty data rather than failing.
        assertEquals(0, vs.getAtomData(0x77696474).getSize());
    }

    private static byte[] bytes(AtomData d) {
        return d.getBytes(0, d.getSize());
    }
}
