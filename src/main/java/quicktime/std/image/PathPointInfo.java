/*
 * An immutable pair of a point and its on-curve flag.
 */
package quicktime.std.image;

import quicktime.qd.QDPoint;

/**
 * A point of a path and whether it lies on the curve.
 */
public final class PathPointInfo {
    private final QDPoint point;
    private final boolean onCurve;

    PathPointInfo(QDPoint point, boolean onCurve) {
        this.point = point;
        this.onCurve = onCurve;
    }

    public QDPoint getPoint() {
        return point;
    }

    public boolean isOnCurve() {
        return onCurve;
    }
}
