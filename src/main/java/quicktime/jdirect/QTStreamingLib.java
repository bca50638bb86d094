package quicktime.jdirect;

/**
 * Marks a class whose native methods come from the host's QTStreaming library. It has no members.
 */
public interface QTStreamingLib {
}
