/*
 * Holds image data in an int array that is shared with the caller, and reports its size in bytes
 * at four bytes per int.
 */
package quicktime.util;

/**
 * Image data held in a Java int array, one (A R G B) pixel an int.
 */
public final class IntEncodedImage implements EncodedImage {
    private int[] ints;

    public IntEncodedImage(int[] ints) {
        this.ints = ints;
    }

    /** The image data itself, not a copy. */
    public int[] getInts() {
        return ints;
    }

    public int getSize() {
        // Example: 100 ints give a size of 400 bytes.
        return ints.length * 4;
    }
}
