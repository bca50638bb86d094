/*
 * Extends the camera record to 76 bytes: the 60 base bytes, then left, top, right and bottom as
 * floats at offsets 60, 64, 68 and 72. The full constructor copies the base fields from an
 * existing CameraData and then writes the four bounds.
 */
package quicktime.qd3d.camera;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

public final class OrthographicCameraData extends CameraData implements PrimitivesLib {
  private static Object linkage;
  public final static int kNativeSize = 76;
  static Class orthographicCameraDataClass;

  static {
    // Class initialization fails with QTRuntimeException when QTSession.isCurrentOS(4) is true.
    if (QTSession.isCurrentOS(4)) throw new QTRuntimeException("Unsupported OS");
    class PrivelegedAction {
      void establish() {
	linkage = AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
	      return QTNative.linkNativeMethods(orthographicCameraDataClass == null? (orthographicCameraDataClass = classForName("quicktime.qd3d.camera.OrthographicCameraData")) : orthographicCameraDataClass);
	    }});
      }
    }

    new PrivelegedAction().establish();
  }


  /**
   * Allocates all 76 bytes so the inherited base accessors and the bounds share one buffer.
   */
  public OrthographicCameraData() {
    super(kNativeSize);
  }

  /**
   * setCameraBytes copies only the 60 base bytes from data, so the bounds written next are not
   * overwritten; data must be non-null.
   */
  public OrthographicCameraData(CameraData data, float left, float top, float right, float bottom) {
    this();
    setCameraBytes(data);
    setLeft(left);
    setTop(top);
    setRight(right);
    setBottom(bottom);
  }

  private OrthographicCameraData(byte[] bytes) {
    super(bytes);
  }

  public float getLeft() {
    // The bounds start right after the base record, at offset 60, with each later one 4 bytes
    // further on.
    return getFloatAt(CameraData.kNativeSize);
  }

  public float getTop() {
    return getFloatAt(CameraData.kNativeSize+4);
  }

  public float getRight() {
    return getFloatAt(CameraData.kNativeSize+8);
  }

  public float getBottom() {
    return getFloatAt(CameraData.kNativeSize+12);
  }

  public void setLeft(float left) {
    setFloatAt(CameraData.kNativeSize, left);
  }

  public void setTop(float top) {
    setFloatAt(CameraData.kNativeSize+4, top);
  }

  public void setRight(float right) {
    setFloatAt(CameraData.kNativeSize+8, right);
  }

  public void setBottom(float bottom) {
    setFloatAt(CameraData.kNativeSize+12, bottom);
  }

  /**
   * Keeps the subclass type, so the 76-byte buffer is not treated as a plain CameraData.
   */
  public Object clone() {
    return new OrthographicCameraData(bytes);
  }

  private static native int  getIntFromArray (byte[] bArray, int offset);
  private static native void setIntInArray   (byte[] bArray, int offset, int value);
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
