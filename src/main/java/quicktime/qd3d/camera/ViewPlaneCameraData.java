/*
 * Extends the camera record to 80 bytes: the 60 base bytes, then view plane, half width, half
 * height, center x and center y as floats at offsets 60 to 76. The full constructor copies the
 * base fields from an existing CameraData and then writes the five floats.
 */
package quicktime.qd3d.camera;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

public final class ViewPlaneCameraData extends CameraData implements PrimitivesLib {
  private static Object linkage;
  public final static int kNativeSize = 80;
  static Class viewPlaneCameraDataClass;

  static {
    // Class initialization fails with QTRuntimeException when QTSession.isCurrentOS(4) is true.
    if (QTSession.isCurrentOS(4)) throw new QTRuntimeException("Unsupported OS");
    class PrivelegedAction {
      void establish() {
	linkage = AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
	      return QTNative.linkNativeMethods(viewPlaneCameraDataClass == null? (viewPlaneCameraDataClass = classForName("quicktime.qd3d.camera.ViewPlaneCameraData")) : viewPlaneCameraDataClass);
	    }});
      }
    }

    new PrivelegedAction().establish();
  }


  /**
   * Allocates all 80 bytes for the base record plus five floats.
   */
  public ViewPlaneCameraData() {
    super(kNativeSize);
  }

  /**
   * The base bytes are copied first, then each float is written, so none of them is overwritten by
   * the copy.
   */
  public ViewPlaneCameraData(CameraData data, float viewPlane, float halfWidth, float halfHeight, float centerX, float centerY) {
    this();
    setCameraBytes(data);
    setViewPlane(viewPlane);
    setHalfWidth(halfWidth);
    setHalfHeight(halfHeight);
    setCenterX(centerX);
    setCenterY(centerY);
  }

  private ViewPlaneCameraData(byte[] bytes) {
    super(bytes);
  }

  public float getViewPlane() {
    return getFloatAt(CameraData.kNativeSize);
  }

  public float getHalfWidth() {
    // (Float.SIZE + 7) / 8 = (32 + 7) / 8 = 4 bytes, so the half width sits at 60 + 4 = 64.
    return getFloatAt(CameraData.kNativeSize+((Float.SIZE+7)/8));
  }

  public float getHalfHeight() {
    return getFloatAt(CameraData.kNativeSize+2*((Float.SIZE+7)/8));
  }

    public float getCenterX () {
	    return getFloatAt(CameraData.kNativeSize+3*((Float.SIZE+7)/8));
    }

    public float getCenterY () {
	    // 60 + 4 * 4 = 76, so center y fills bytes 76 to 79, the last four of the buffer.
	    return getFloatAt(CameraData.kNativeSize+4*((Float.SIZE+7)/8));
    }

  public void setViewPlane (float viewPlane){
    setFloatAt(CameraData.kNativeSize, viewPlane);
  }

    public void setHalfWidth (float halfWidth) {
	    setFloatAt(CameraData.kNativeSize+((Float.SIZE+7)/8), halfWidth);
    }

    public void setHalfHeight (float halfHeight){
	    setFloatAt(CameraData.kNativeSize+2*((Float.SIZE+7)/8), halfHeight);
    }

    public void setCenterX (float centerX){
	    setFloatAt(CameraData.kNativeSize+3*((Float.SIZE+7)/8), centerX);
    }

    public void setCenterY (float centerY){
	    setFloatAt(CameraData.kNativeSize+4*((Float.SIZE+7)/8), centerY);
    }

  /**
   * Keeps the subclass type and its 80-byte layout.
   */
  public Object clone() {
    return new ViewPlaneCameraData(bytes);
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
