/*
 * An 8-byte record for a camera's hither and yon distances, filled by host calls.
 */
package quicktime.qd3d.camera;

import quicktime.util.QTByteObject;

/**
 * The distances of a camera's near (hither) and far (yon) planes: two floats at 0 and 4.
 */
public final class CameraRange extends QTByteObject {
    public CameraRange() {
        super(8);
    }
}
