/*
 * Checks how DataRef builds references of three kinds and lays out their bytes. File URLs and
 * QTFile paths become ALIS references whose locator is the bare path, and other URLs keep their
 * full text as URL references. Handle references store the handle's ID in their first four bytes,
 * with optional extension data after it.
 */
package quicktime.std.movies.media;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.util.QTHandle;

public class DataRefTest {
    /**
     * Four-character type codes as big-endian ints, compared with what getType() returns.
     */
    private static final int ALIS = 0x616c6973, URL = 0x75726c20, HNDL = 0x686e646c;

    @Test
    public void referencesToFilesAndUrls() throws Exception {
        DataRef file = new DataRef("file:///tmp/clip.mov");
        assertEquals(ALIS, file.getType());
        assertEquals("/tmp/clip.mov", file.getUniversalResourceLocator());
        assertEquals("/tmp/clip.mov", new DataRef("file:/tmp/clip.mov").getUniversalResourceLocator());
        assertEquals("/tmp/b.mov", new DataRef(new QTFile("/tmp/b.mov")).getUniversalResourceLocator());

        DataRef url = new DataRef("http://example.com/a.mov");
        assertEquals(URL, url.getType());
        assertEquals("http://example.com/a.mov", url.getUniversalResourceLocator());
        // A nonzero ID shows that a data handler opens for the URL reference.
        assertTrue(new DataHandler(url, 0)._ID() != 0);
    }

    @Test
    public void referencesToHandlesWithTheirTails() throws Exception {
        QTHandle data = new QTHandle(16, true);
        DataRef plain = new DataRef(data);
        assertEquals(HNDL, plain.getType());
        assertEquals(data._ID(), plain.getIntAt(0));
        assertNull(plain.getUniversalResourceLocator());

        // After the 4-byte handle ID, a name extension is stored as a length byte followed by the
        // name: 5, then X.mov.
        byte[] ext = new DataRef(data, 0x65787420, "mov").getBytes(); // 'ext '
        assertArrayEquals(new byte[] { 5, 'X', '.', 'm', 'o', 'v' }, Arrays.copyOfRange(ext, 4, ext.length));
        DataRef ftyp = new DataRef(data, 0x66747970, "mp42"); // 'ftyp'
        assertEquals(data._ID(), ftyp.getIntAt(0));
        // Atom extensions follow an empty name (byte 4 is 0) as a big-endian size that counts
        // itself, the type and the payload: 4 + 4 + 4 = 12, so the total is 4 + 1 + 12 = 17.
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 12, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' },
                Arrays.copyOfRange(ftyp.getBytes(), 4, 17));
        assertEquals(17, ftyp.getBytes().length);
        byte[] mime = new DataRef(data, 0x6d696d65, "video/mp4").getBytes(); // 'mime'
        // A MIME payload is a length byte and then the text, so the size is 4 + 4 + 1 + 9 = 18 and
        // the total is 4 + 1 + 18 = 23.
        assertArrayEquals(new byte[] { 0, 0, 0, 0, 18, 'm', 'i', 'm', 'e', 9, 'v' }, Arrays.copyOfRange(mime, 4, 15));
        assertEquals(23, mime.length);
        try {
            // A type other than these three is refused with error -50.
            new DataRef(data, 0x61626364, "x");
            fail();
        } catch (QTException e) {
            assertEquals(-50, e.errorCode());
        }
    }
}
