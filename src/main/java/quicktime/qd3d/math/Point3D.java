/*
 * A 12-byte record of three native-order floats that host calls fill. The getters read it back,
 * and toString prints the full class name with x, y and z.
 */
package quicktime.qd3d.math;

import quicktime.util.QTByteObject;

/**
 * A point in space: three floats x, y and z at 0, 4 and 8, in native order.
 */
public final class Point3D extends QTByteObject {
    public Point3D() {
        super(12);
    }

    public float getX() {
        return getFloatAt(0);
    }

    public float getY() {
        return getFloatAt(4);
    }

    public float getZ() {
        return getFloatAt(8);
    }

    public String toString() {
        return getClass().getName() + "[x=" + getX() + ",y=" + getY() + ",z=" + getZ() + "]";
    }
}
