/*
 * A 16-byte record for a camera's view port, filled and read by host calls.
 */
package quicktime.qd3d.camera;

import quicktime.util.QTByteObject;

/**
 * The part of the view plane a camera shows: floats origin x and y, width and height at 0 to 12.
 */
public final class CameraViewPort extends QTByteObject {
    public CameraViewPort() {
        super(16);
    }
}
