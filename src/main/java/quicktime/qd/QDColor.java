/*
 * Holds an 8-byte colour record that host calls read and fill in place, and gives it out in the
 * host's alpha-first ARGB layout on request. Alpha sits after the three RGB shorts, so the first
 * six bytes match RGBColor. getARGBColor moves alpha to the front of a new array. A descriptor,
 * built on first use and cached, tells which fields to byte-swap.
 */
package quicktime.qd;

import quicktime.util.EndianDescriptor;
import quicktime.util.EndianFlipSpec;
import quicktime.util.QTByteObject;

/**
 * A colour of four unsigned 16-bit components in native order: red, green and blue at 0, 2 and 4
 * (the host's RGBColor) and alpha at 6, opaque (0xFFFF) unless set.
 */
public final class QDColor extends QTByteObject {
    private static EndianDescriptor argb;

    private QDColor() {
        super(8);
        // Alpha defaults to opaque, so a colour filled only as RGBColor still comes out fully
        // opaque in ARGB.
        setShortAt(6, (short) 0xffff);
    }

    /** A colour from the first length bytes of an RGBColor record. */
    public static QDColor fromArray(byte[] b, int length) {
        QDColor c = new QDColor();
        // Copies only length bytes, so a 6-byte RGBColor leaves the opaque alpha in place.
        c.setBytesAt(0, length, b, 0);
        return c;
    }

    /** The colour's own bytes, red, green and blue first, which host calls read and fill. */
    public byte[] getRGBColor() {
        return bytes;
    }

    /** A new ARGBColor record: alpha, red, green, blue. */
    public byte[] getARGBColor() {
        byte[] b = new byte[8];
        // Alpha (bytes 6 and 7) goes to the front, then the six RGB bytes follow from offset 2.
        System.arraycopy(bytes, 6, b, 0, 2);
        System.arraycopy(bytes, 0, b, 2, 6);
        return b;
    }

    /** The colour of a gradient entry, as an ARGBColor record. */
    public byte[] getGradientColor() {
        return getARGBColor();
    }

    /** Flips the four components of an ARGBColor. */
    public static EndianDescriptor getEndianDescriptorARGBColor() {
        // Built on the first call and kept in argb for every later call.
        if (argb == null) {
            argb = new EndianDescriptor(EndianDescriptor.kFlipSpecifiedFields);
            argb.addFlipSpec(new EndianFlipSpec(0, 2, 4));
        }
        return argb;
    }

    public static EndianDescriptor getEndianDescriptorGradientColor() {
        return getEndianDescriptorARGBColor();
    }

    public String toString() {
        // Each component is masked with 0xffff so it prints unsigned: a stored short of -1
        // (0xFFFF) prints as 65535.
        return getClass().getName() + "[red=" + (getShortAt(0) & 0xffff) + ",green=" + (getShortAt(2) & 0xffff)
                + ",blue=" + (getShortAt(4) & 0xffff) + "]";
    }
}
