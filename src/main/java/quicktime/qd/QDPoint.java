/*
 * Stores a point as two 16.16 fixed-point ints, converting floats on the way in and out. It
 * exposes its raw bytes for host calls to read or fill.
 */
package quicktime.qd;

import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

/**
 * A point kept as two 16.16 fixed-point values, x at 0 and y at 4 in native order (the host's
 * FixedPoint and gxPoint layout).
 */
public final class QDPoint extends QTByteObject {
    private QDPoint() {
        super(8);
    }

    public QDPoint(float x, float y) {
        this();
        // X2Fix gives 16.16 fixed point, so 1.5 becomes 0x18000.
        setIntAt(0, QTUtils.X2Fix(x));
        setIntAt(4, QTUtils.X2Fix(y));
    }

    /** A point from the first length bytes of a fixed-point record. */
    public static QDPoint fromArray(byte[] b, int length) {
        QDPoint p = new QDPoint();
        p.setBytesAt(0, length, b, 0);
        return p;
    }

    public float getXF() {
        return QTUtils.Fix2X(getIntAt(0));
    }

    public float getYF() {
        return QTUtils.Fix2X(getIntAt(4));
    }

    /** The point's own bytes, which host calls read and fill. */
    public byte[] getGXPoint() {
        return bytes;
    }

    /** The whole-number point as the host passes it by value: y in the high half, x in the low. */
    public int getPoint() {
        // Keeps the integer half of each value. The top 16 bits of y stay high and those of x
        // shift down, so x 3.0 (0x30000) and y 5.0 (0x50000) give 0x00050003.
        return (getIntAt(4) & 0xffff0000) | (getIntAt(0) >>> 16);
    }
}
