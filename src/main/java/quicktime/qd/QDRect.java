/*
 * Keeps the host's edge-based layout and turns x, y, width and height into edges on every get and
 * set, so the bytes are always ready for a host call. Every edge is cast to short, so values
 * outside -32768 to 32767 wrap.
 */
package quicktime.qd;

import quicktime.util.QTByteObject;

/**
 * A rectangle in the host's layout: shorts top, left, bottom and right at 0, 2, 4 and 6, in native
 * order. Java code sees it as x, y, width and height.
 */
public final class QDRect extends QTByteObject {
    public QDRect() {
        super(8);
    }

    public QDRect(int x, int y, int width, int height) {
        // On a new, all-zero rect, setX and setY keep a width and height of 0. setWidth and
        // setHeight then place right and bottom from the new left and top.
        this();
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }

    public int getX() {
        return getShortAt(2);
    }

    public int getY() {
        return getShortAt(0);
    }

    public int getWidth() {
        return getShortAt(6) - getShortAt(2);
    }

    public int getHeight() {
        return getShortAt(4) - getShortAt(0);
    }

    /** Moves the rectangle; its width stays. */
    public void setX(int x) {
        // Right is written first because getWidth still reads the old left: with left 10 and right
        // 30, setX(50) sets right to 70 and then left to 50.
        setShortAt(6, (short) (x + getWidth()));
        setShortAt(2, (short) x);
    }

    /** Moves the rectangle; its height stays. */
    public void setY(int y) {
        // Bottom is written first for the same reason, so the height survives the move.
        setShortAt(4, (short) (y + getHeight()));
        setShortAt(0, (short) y);
    }

    public void setWidth(int width) {
        // Moves only the right edge. A negative width puts right before left, and getWidth returns
        // that negative value.
        setShortAt(6, (short) (getX() + width));
    }

    public void setHeight(int height) {
        setShortAt(4, (short) (getY() + height));
    }

    /** The rectangle's own bytes, which host calls read and fill. */
    public byte[] getRect() {
        return bytes;
    }
}
