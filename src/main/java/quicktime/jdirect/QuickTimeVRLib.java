package quicktime.jdirect;

/**
 * Marks a class whose native methods come from the host's QuickTimeVR library. It has no members.
 */
public interface QuickTimeVRLib {
}
