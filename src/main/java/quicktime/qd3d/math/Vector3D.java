/*
 * An immutable Java-side triple of floats, unlike Point3D, which wraps host bytes. toString prints
 * the full class name and the components.
 */
package quicktime.qd3d.math;

/**
 * A direction in space.
 */
public final class Vector3D {
    private final float x;
    private final float y;
    private final float z;

    public Vector3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public String toString() {
        return getClass().getName() + "[x=" + getX() + ",y=" + getY() + ",z=" + getZ() + "]";
    }
}
