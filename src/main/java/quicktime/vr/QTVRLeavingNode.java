package quicktime.vr;

/**
 * Told when a VR movie is about to leave one node for another.
 */
public interface QTVRLeavingNode {
    /** Setting cancel[0] keeps the movie in fromNodeID. Returns an error code, 0 for none. */
    int execute(QTVRInstance vr, int fromNodeID, int toNodeID, boolean[] cancel);
}
