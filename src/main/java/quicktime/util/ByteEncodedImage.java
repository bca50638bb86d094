/*
 * Holds image data in a byte array that is shared with the caller, and reports the array's length
 * as the size in bytes.
 */
package quicktime.util;

/**
 * Image data held in a Java byte array.
 */
public final class ByteEncodedImage implements EncodedImage {
    private byte[] bytes;

    public ByteEncodedImage(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The image data itself, not a copy. */
    public byte[] getBytes() {
        return bytes;
    }

    public int getSize() {
        return bytes.length;
    }
}
