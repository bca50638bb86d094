/*
 * Immutable result of a text search: three public final ints, set once by package code and
 * readable by anyone.
 */
package quicktime.std.movies.media;

/**
 * Where text was found in a text media: the sample's time and duration and the offset of the text
 * in the sample.
 */
public final class FoundTextInfo {
    public final int foundTime;
    public final int foundDuration;
    public final int offset;

    FoundTextInfo(int foundTime, int foundDuration, int offset) {
        this.foundTime = foundTime;
        this.foundDuration = foundDuration;
        this.offset = offset;
    }
}
