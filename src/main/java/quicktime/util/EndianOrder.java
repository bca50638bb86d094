/*
 * Swaps byte order between big-endian and native order. The scalar methods reverse bytes only on a
 * little-endian machine, so each pair of opposite methods performs the same operation. The array
 * method reverses fields in place: either every 4-byte group from the offset on, or each field
 * listed in the descriptor's specs.
 */
package quicktime.util;

import java.nio.ByteOrder;

/**
 * Converts between big-endian order, in which records are stored and serialised, and this
 * machine's native order, in which the host and the records' Java bytes hold them.
 */
public final class EndianOrder {
    /**
     * Computed once. On a big-endian machine every flip returns its input unchanged.
     */
    private static final boolean nativeIsBig = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    private EndianOrder() {}

    public static short flipBigEndianToNative16(short s) {
        return nativeIsBig ? s : Short.reverseBytes(s);
    }

    public static short flipNativeToBigEndian16(short s) {
        return nativeIsBig ? s : Short.reverseBytes(s);
    }

    public static int flipBigEndianToNative32(int i) {
        return nativeIsBig ? i : Integer.reverseBytes(i);
    }

    public static int flipNativeToBigEndian32(int i) {
        return nativeIsBig ? i : Integer.reverseBytes(i);
    }

    public static long flipBigEndianToNative64(long l) {
        return nativeIsBig ? l : Long.reverseBytes(l);
    }

    public static long flipNativeToBigEndian64(long l) {
        return nativeIsBig ? l : Long.reverseBytes(l);
    }

    /**
     * Flips in place the fields that the descriptor names, in the record that starts at offset.
     */
    public static void flipNativeToBigEndian(byte[] data, int offset, EndianDescriptor ed) {
        if (nativeIsBig) return;
        if (ed.kind == EndianDescriptor.kFlipAllFields32) {
            // Example: offset 2 in a 10-byte array flips bytes 2..5 and 6..9. A trailing group
            // shorter than 4 bytes is left as is. The walk runs to the array's end, not to the
            // record's end.
            for (int i = offset; i + 4 <= data.length; i += 4)
                reverse(data, i, 4);
            return;
        }
        for (int s = 0; s < ed.specs.size(); s++) {
            EndianFlipSpec spec = (EndianFlipSpec) ed.specs.elementAt(s);
            // Example: a spec with offset 4, size 2 and count 3, applied to a record at offset 8,
            // reverses the 2-byte fields at 12, 14 and 16.
            for (int n = 0; n < spec.count; n++)
                reverse(data, offset + spec.offset + n * spec.size, spec.size);
        }
    }

    /** Flips in place the fields that the descriptor names, in the record's own bytes from offset. */
    public static void flipNativeToBigEndian(QTByteObject record, int offset, EndianDescriptor ed) {
        // Works on the record's live array, so the record itself changes.
        flipNativeToBigEndian(record.getBytes(), offset, ed);
    }

    private static void reverse(byte[] b, int at, int len) {
        // Swaps bytes from both ends toward the middle. A length of 0 or 1 changes nothing.
        for (int i = 0, j = len - 1; i < j; i++, j--) {
            byte t = b[at + i];
            b[at + i] = b[at + j];
            b[at + j] = t;
        }
    }
}
