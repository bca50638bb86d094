package quicktime.vr;

/**
 * Told when a VR movie enters a node.
 */
public interface QTVREnteringNode {
    /** Returns an error code, 0 for none. */
    int execute(QTVRInstance vr, int nodeID);
}
