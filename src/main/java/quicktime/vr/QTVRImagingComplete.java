package quicktime.vr;

import quicktime.qd.QDGraphics;

/**
 * Told when a VR movie has finished drawing its prescreen buffer.
 */
public interface QTVRImagingComplete {
    /** port is the current graphics port. Returns an error code, 0 for none. */
    int execute(QTVRInstance vr, QDGraphics port);
}
