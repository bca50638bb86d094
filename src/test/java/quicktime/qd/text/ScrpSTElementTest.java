/*
 * Checks that a text style element stores narrowed values, that serialization keeps every field
 * and its bytes, and that a clone keeps the same bytes after its colour is set.
 */
package quicktime.qd.text;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.TestSupport;

public class ScrpSTElementTest {
    @Test
    public void styleElementRoundTrip() throws Exception {
        ScrpSTElement e = new ScrpSTElement();
        e.setStartChar(100000);
        e.setHeight(12);
        e.setAscent(9);
        e.setFont(21);
        // Only the low byte of the face is kept: 0x105 reads back as 5.
        e.setFace(0x105);
        // The script size is kept in 16 bits: 70000 − 65536 = 4464.
        e.setScriptSize(70000);
        e.setColor(null);
        assertEquals(5, e.getFace());
        assertEquals(4464, e.getScriptSize());
        // A null colour leaves −1 in byte 19.
        assertEquals(-1, e.getBytes()[19]);

        ScrpSTElement back = TestSupport.roundTrip(e);
        assertEquals(100000, back.getStartChar());
        assertEquals(12, back.getHeight());
        assertEquals(9, back.getAscent());
        assertEquals(21, back.getFont());
        assertEquals(5, back.getFace());
        assertEquals(4464, back.getScriptSize());
        assertArrayEquals(e.getBytes(), back.getBytes());

        ScrpSTElement copy = (ScrpSTElement) back.clone();
        // Setting the clone's colour to the same value must leave its bytes equal to the source's.
        copy.setColor(back.getColor());
        assertArrayEquals(back.getBytes(), copy.getBytes());
    }
}
