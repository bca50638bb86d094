/*
 * An immutable result of a nearest-point search: path index, point index and length along the
 * path.
 */
package quicktime.std.image;

/**
 * Where a path comes nearest to a point: the path, the point of the path and the length along it.
 */
public final class NearestPointInfo {
    private final int pathNumber;
    private final int pointNumber;
    private final float length;

    NearestPointInfo(int pathNumber, int pointNumber, float length) {
        this.pathNumber = pathNumber;
        this.pointNumber = pointNumber;
        this.length = length;
    }

    public int getPathNumber() {
        return pathNumber;
    }

    public int getPointNumber() {
        return pointNumber;
    }

    public float getLength() {
        return length;
    }
}
