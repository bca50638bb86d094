package quicktime.jdirect;

/**
 * Marks a class whose native methods come from the host's Primitives library. It has no members.
 */
public interface PrimitivesLib {
}
