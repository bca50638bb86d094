/*
 * An immutable width and height pair with no checks, so zero or negative values are kept as given.
 */
package quicktime.qd;

/**
 * A width and a height.
 */
public final class QDDimension {
    private final int width;
    private final int height;

    public QDDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
