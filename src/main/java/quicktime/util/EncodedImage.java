package quicktime.util;

/**
 * Image data in a form that codecs and sprites take: a Java array or native memory.
 */
public interface EncodedImage {
    /** The size of the image data in bytes. */
    int getSize();
}
