/*
 * An immutable pair of compressed size and similarity for one frame.
 */
package quicktime.std.image;

/**
 * What compressing one frame gave: the size of the compressed data and how similar the frame was to
 * the previous one (0 for a key frame).
 */
public final class CompressedFrameInfo {
    private final int dataSize;
    private final byte similarity;

    CompressedFrameInfo(int dataSize, byte similarity) {
        this.dataSize = dataSize;
        this.similarity = similarity;
    }

    public int getDataSize() {
        return dataSize;
    }

    public int getSimilarity() {
        // Similarity is stored as a signed byte, and masking reads it as 0 to 255, so a byte of -1
        // gives 255.
        return similarity & 0xff;
    }
}
