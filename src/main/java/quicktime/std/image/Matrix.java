/*
 * Builds an identity matrix and reads or writes its scale and translation entries, converting
 * floats to and from 16.16 fixed point. Entries without accessors keep their constructor values
 * unless a host call changes the bytes.
 */
package quicktime.std.image;

import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

/**
 * A 3 by 3 transformation matrix in the host's layout: nine 32-bit values by rows, in native
 * order, 16.16 fixed point except the last column (2.30). Scale x is at 0, scale y at 16,
 * translation x and y at 24 and 28.
 */
public final class Matrix extends QTByteObject {
    /** The identity matrix. */
    public Matrix() {
        super(36);
        setIntAt(0, 0x10000);
        setIntAt(16, 0x10000);
        // 0x10000 is 1.0 in 16.16, and 0x40000000 is 1.0 in 2.30 for the bottom-right entry.
        setIntAt(32, 0x40000000);
    }

    public float getSx() {
        return QTUtils.Fix2X(getIntAt(0));
    }

    public void setSx(float sx) {
        // X2Fix stores 2.0 as 0x20000; setting a scale leaves translation untouched.
        setIntAt(0, QTUtils.X2Fix(sx));
    }

    public float getSy() {
        return QTUtils.Fix2X(getIntAt(16));
    }

    public void setSy(float sy) {
        setIntAt(16, QTUtils.X2Fix(sy));
    }

    public float getTx() {
        return QTUtils.Fix2X(getIntAt(24));
    }

    public void setTx(float tx) {
        setIntAt(24, QTUtils.X2Fix(tx));
    }

    public float getTy() {
        return QTUtils.Fix2X(getIntAt(28));
    }

    public void setTy(float ty) {
        setIntAt(28, QTUtils.X2Fix(ty));
    }
}
