/*
 * Stores a camera placement as nine 32-bit floats in a 36-byte buffer: the location at offsets 0
 * to 11, the point of interest at 12 to 23 and the up vector at 24 to 35. The point getters copy
 * raw bytes into new Point3D objects, while the up vector and every setter go through per-float
 * accessors. Serialization writes exactly 36 bytes with each word in big-endian order and no
 * length prefix; reading converts them back.
 */
package quicktime.qd3d.camera;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.qd3d.math.Point3D;
import quicktime.qd3d.math.Vector3D;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

public final class CameraPlacement extends QTByteObject implements PrimitivesLib  {
  private static Object linkage;
  public static final int kNativeSize = 36;
  private static final long serialVersionUID = -2481353228250322010L;
  static Class cameraPlacementClass;

  static {
    // Class initialization fails with QTRuntimeException when QTSession.isCurrentOS(4) is true.
    if (QTSession.isCurrentOS(4)) throw new QTRuntimeException("Unsupported OS");
    class PrivelegedAction {
      void establish() {
	linkage = AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
	      return QTNative.linkNativeMethods(cameraPlacementClass == null? (cameraPlacementClass = classForName("quicktime.qd3d.camera.CameraPlacement")) : cameraPlacementClass);
	    }});
      }
    }
    new PrivelegedAction().establish();
  }


  public final static EndianDescriptor getEndianDescriptor() { return EndianDescriptor.flipAll32; }

  public CameraPlacement() {
    super(kNativeSize);
  }

  public CameraPlacement(Point3D location, Point3D interest, Vector3D upVector) {
    this();
    setCameraLocation(location);
    setPointOfInterest(interest);
    setUpVector(upVector);
  }

  private CameraPlacement(byte[]bytes) {
    super(bytes);
  }

  /**
   * The size is fixed, so exactly 36 bytes (nine words) are read without a length prefix, unlike
   * CameraData.
   */
  private void readObject(ObjectInputStream in) throws IOException {
    bytes = new byte[kNativeSize];
    byte[] stored = new byte[kNativeSize];
    in.readFully(stored);

    for (int i = 0; i < kNativeSize; i += 4) {
      int val = getIntFromArray(stored, i);
      val = EndianOrder.flipBigEndianToNative32(val);
      setIntInArray(getBytes(), i, val);
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // A copy is converted, so the live buffer keeps native order.
    byte[] b = getBytes().clone();

    for (int i = 0; i < kNativeSize; i += 4) {
      int val = getIntFromArray(getBytes(), i);
      setIntInArray(b, i, EndianOrder.flipNativeToBigEndian32(val));
    }
    out.write(b);
  }

  public Point3D getCameraLocation () {
    Point3D p = new Point3D();
    // Copies as many bytes as the new Point3D holds, starting at offset 0; the result does not
    // share this buffer.
    System.arraycopy(getBytes(), 0, p.getBytes(), 0, p.getBytes().length);
    return p;
  }

  public Point3D getPointOfInterest () {
    Point3D p = new Point3D();
    // Same copy as the location, starting at offset 12.
    System.arraycopy(getBytes(), 12, p.getBytes(), 0, p.getBytes().length);
    return p;
  }

  public Vector3D getUpVector () {
    // The up vector is rebuilt from the three floats at 24, 28 and 32, not from a raw byte copy.
    return new Vector3D(getFloatAt(24), getFloatAt(28), getFloatAt(32));
  }

  /**
   * Each setter writes three consecutive floats, 4 bytes apart; the argument must be non-null.
   */
  public void                  setCameraLocation        (Point3D location)                { setFloatAt(0, location.getX()); setFloatAt(4, location.getY()); setFloatAt(8, location.getZ()); }
  public void                  setPointOfInterest        (Point3D interestPtr)        { setFloatAt(12, interestPtr.getX()); setFloatAt(16, interestPtr.getY()); setFloatAt(20, interestPtr.getZ()); }
  public void                  setUpVector                (Vector3D upVectorPtr)        { setFloatAt(24, upVectorPtr.getX()); setFloatAt(28, upVectorPtr.getY()); setFloatAt(32, upVectorPtr.getZ()); }

  /**
   * Built through the private byte-array constructor, so the clone keeps the 36-byte layout.
   */
  public Object clone() {
    return new CameraPlacement(bytes);
  }

  public String toString() {
    return super.toString()+"[location="+getCameraLocation()+",interest="+getPointOfInterest()+",upVector="+getUpVector()+"]";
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
