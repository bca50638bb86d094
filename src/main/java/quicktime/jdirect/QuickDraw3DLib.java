package quicktime.jdirect;

/**
 * Marks a class whose native methods come from the host's QuickDraw3D library. It has no members.
 */
public interface QuickDraw3DLib {
}
