package quicktime.vr;

/**
 * Told when the mouse is over a hot spot of a VR movie.
 */
public interface QTVRMouseOverHotSpot {
    /** flags tell what the mouse is doing. Returns an error code, 0 for none. */
    int execute(QTVRInstance vr, int hotSpotID, int flags);
}
