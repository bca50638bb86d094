/*
 * Describes which fields EndianOrder flips. The kind chooses between flipping every 32-bit field
 * and flipping the listed specs, and addFlipSpec appends specs in order.
 */
package quicktime.util;

import java.util.Vector;

/**
 * Says which fields of a record flip between big-endian and native order: either the runs added
 * with addFlipSpec, or every 32-bit field (flipAll32).
 */
public final class EndianDescriptor {
    /** Flip the fields named by the flip specs. */
    public static final int kFlipSpecifiedFields = 0;
    /** Flip every 32-bit field. */
    public static final int kFlipAllFields32 = 1;

    /**
     * Shared instance whose spec list is never consulted, because EndianOrder returns before
     * reading specs for this kind.
     */
    public static final EndianDescriptor flipAll32 = new EndianDescriptor(kFlipAllFields32);

    final int kind;
    /**
     * The Vector keeps specs in insertion order, and EndianOrder walks them in that order.
     */
    final Vector specs = new Vector();

    public EndianDescriptor(int kind) {
        this.kind = kind;
    }

    public void addFlipSpec(EndianFlipSpec spec) {
        specs.addElement(spec);
    }
}
