/*
 * Checks QTHandle and QTPointer, the wrappers of native memory blocks. Covered are typed reads and
 * writes at byte offsets, resizing, copying into independent blocks, and C and Pascal string
 * access bounded by the block's size. The last test checks that EndianOrder flips bytes only on
 * little-endian hosts and only in the fields an EndianDescriptor names.
 */
package quicktime.util;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.QTException;

public class NativeMemoryTest {
    @Test
    public void handlesKeepTheirBytesWhenResized() throws QTException {
        QTHandle h = new QTHandle(8, true);
        h.setIntAt(0, 0x01020304);
        h.setShortAt(4, (short) -2);
        h.setByteAt(6, (byte) 7);
        // Growing the handle from 8 to 4096 bytes keeps the seven bytes written above.
        h.setSize(4096);
        assertEquals(4096, h.getSize());
        assertEquals(0x01020304, h.getIntAt(0));
        assertEquals(-2, h.getShortAt(4));
        assertEquals(7, h.getByteAt(6));
        // Once locked, the handle's memory is read through a plain pointer and shows the same int.
        h.lock();
        assertEquals(0x01020304, h.toQTPointer().getIntAt(0));

        // The copy is a separate block, so the later write to h does not show in it.
        QTHandle copy = new QTHandle(h.makeAndCopyHandle(), null, false);
        h.setIntAt(0, 5);
        assertEquals(0x01020304, copy.getIntAt(0));

        QTHandle joined = new QTHandle(new byte[] {1, 2});
        joined.concatenate(new QTHandle(new byte[] {3}));
        assertArrayEquals(new byte[] {1, 2, 3}, joined.getBytes());
    }

    @Test
    public void stringsAreCutToFitTheHandle() throws QTException {
        QTHandle h = new QTHandle(6, true);
        // The limit of 10 exceeds the 6-byte handle, so five characters plus the terminating zero
        // fill it.
        h.setCStringAt(0, 10, "abcdefgh");
        assertEquals("abcde", h.getCStringAt(0));
        // One length byte plus at most 3 characters, so 'wxyz' is cut to 'wxy'.
        h.setPStringAt(0, 3, "wxyz");
        assertEquals("wxy", h.getPStringAt(0));
        // A length byte of 9 claims more than the 5 bytes that follow it.
        h.setByteAt(0, (byte) 9);
        try {
            h.getPStringAt(0);
            fail("a length past the end is refused");
        } catch (UtilException e) {
            assertEquals(-50, e.errorCode());
        }
        try {
            // Offset 6 equals the size, so no byte is left to read.
            h.getCStringAt(6);
            fail("an offset past the end is refused");
        } catch (UtilException e) {
            assertEquals(-50, e.errorCode());
        }
    }

    @Test
    public void pointersCopyAndReadBack() throws QTException {
        QTPointer p = new QTPointer(new byte[] {'h', 'i', 0, 2, 'o', 'k'});
        // Reading at 0 stops at the zero byte; at 3 the length byte 2 takes 'o' and 'k'.
        assertEquals("hi", p.getCStringAt(0));
        assertEquals("ok", p.getPStringAt(3));
        // This copies bytes 4 and 5 into a new 2-byte block, which the later write to p does not
        // reach.
        QTPointer copy = new QTPointer(p.makeAndCopyPtr(4, 2), 2, null);
        p.setByteAt(4, (byte) 'n');
        assertEquals('o', copy.getByteAt(0));
        p.copyFromArray(0, new int[] {0x11223344}, 0, 1);
        assertEquals(0x11223344, p.getIntAt(0));
        // A long written and then read as a double uses the same 8 bytes.
        p.setLongAt(0, Double.doubleToLongBits(2.5));
        assertEquals(2.5, p.getDoubleAt(0), 0);
    }

    @Test
    public void flipsOnlyTheNamedFields() {
        byte[] b = {1, 2, 3, 4, 5, 6, 7, 8};
        EndianDescriptor ed = new EndianDescriptor(EndianDescriptor.kFlipSpecifiedFields);
        // On a little-endian host this spec swaps bytes 2-3 and 4-5 and leaves the rest alone; a
        // big-endian host needs no flip.
        ed.addFlipSpec(new EndianFlipSpec(2, 2, 2));
        EndianOrder.flipNativeToBigEndian(b, 0, ed);
        boolean little = java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.LITTLE_ENDIAN;
        assertArrayEquals(little ? new byte[] {1, 2, 4, 3, 6, 5, 7, 8} : new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, b);
        // From offset 4 only one 32-bit word is left, and it is reversed: 6,5,7,8 become 8,7,5,6.
        EndianOrder.flipNativeToBigEndian(b, 4, EndianDescriptor.flipAll32);
        assertArrayEquals(little ? new byte[] {1, 2, 4, 3, 8, 7, 5, 6} : new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, b);
        // The argument is chosen so that the big-endian result is 0x04030201 on either host.
        assertEquals(0x04030201, EndianOrder.flipNativeToBigEndian32(little ? 0x01020304 : 0x04030201));
    }
}
