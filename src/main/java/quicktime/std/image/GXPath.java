/*
 * Sizes and labels one contour record, leaving every bit and point zero for host calls to fill.
 */
package quicktime.std.image;

import quicktime.util.QTByteObject;

/**
 * One contour of a path in the host's layout: the point count, the on-curve bits (one per point,
 * in 32-bit words) and the points (two 16.16 fixed-point values each), in native order.
 */
public final class GXPath extends QTByteObject {
    /** A contour of the given number of points, all at the origin. */
    public GXPath(int numberOfPoints) {
        // For 40 points: 4 + (71 / 32 = 2) * 4 + 40 * 8 = 332 bytes. Zero points gives 4 bytes.
        super(4 + (numberOfPoints + 31) / 32 * 4 + numberOfPoints * 8);
        setIntAt(0, numberOfPoints);
    }
}
