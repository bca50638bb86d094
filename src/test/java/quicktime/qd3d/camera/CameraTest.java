/*
 * Builds camera data from a placement, a range and a viewport, and checks that derived camera
 * types and clones keep the placement's up vector. It also checks that serialization keeps the
 * bytes of each one and leaves the source unchanged.
 */
package quicktime.qd3d.camera;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.TestSupport;
import quicktime.qd3d.math.Point3D;
import quicktime.qd3d.math.Vector3D;

public class CameraTest {
    static CameraData camera() {
        // The up vector has a Y of 1, which is then looked for in every copy.
        CameraPlacement place = new CameraPlacement(new Point3D(), new Point3D(), new Vector3D(0, 1, 0));
        CameraRange range = new CameraRange();
        // Marker bytes are written straight into the range's and viewport's byte arrays to check
        // that CameraData keeps their contents.
        range.getBytes()[7] = 1;
        CameraViewPort port = new CameraViewPort();
        port.getBytes()[15] = 2;
        CameraData data = new CameraData(place, range, port);
        assertEquals(1.0f, data.getPlacement().getUpVector().getY(), 0);
        assertEquals(1, data.getRange().getBytes()[7]);
        assertEquals(2, data.getViewPort().getBytes()[15]);
        return data;
    }

    @Test
    public void cameraData() throws Exception {
        CameraData data = camera();
        OrthographicCameraData ortho = new OrthographicCameraData(data, -1, 2, 3, -4);
        assertEquals(1.0f, ortho.getPlacement().getUpVector().getY(), 0);
        assertEquals(-4, ortho.getBottom(), 0);
        ViewPlaneCameraData plane = new ViewPlaneCameraData(data, 5, 6, 7, 8, 9);
        // View-plane camera data is expected to be 80 bytes.
        assertEquals(80, plane.getSize());
        assertEquals(6, plane.getHalfWidth(), 0);
        assertEquals(9, plane.getCenterY(), 0);
        CameraPlacement p = (CameraPlacement) data.getPlacement().clone();
        assertEquals(1.0f, p.getUpVector().getY(), 0);
    }

    @Test
    public void serialisingKeepsTheCamera() throws Exception {
        CameraData data = camera();
        CameraData back = TestSupport.roundTrip(data);
        assertArrayEquals(data.getBytes(), back.getBytes());
        // The source still reads the same after it is serialized.
        assertEquals(1.0f, data.getPlacement().getUpVector().getY(), 0);

        CameraPlacement place = data.getPlacement();
        assertEquals(1.0f, TestSupport.roundTrip(place).getUpVector().getY(), 0);
        assertEquals(1.0f, place.getUpVector().getY(), 0);

        OrthographicCameraData ortho = TestSupport.roundTrip(new OrthographicCameraData(data, -1, 2, 3, -4));
        assertEquals(-1, ortho.getLeft(), 0);
        assertEquals(-4, ortho.getBottom(), 0);
        assertEquals(1.0f, ortho.getPlacement().getUpVector().getY(), 0);
    }
}
