/*
 * Holds the base camera record in a 60-byte buffer: a 36-byte CameraPlacement at offset 0, an
 * 8-byte CameraRange at 36 and a 16-byte CameraViewPort at 44. Getters copy a slice into a new
 * object, and setters copy a whole part back in. Subclasses allocate a larger buffer and keep this
 * layout in its first 60 bytes. Serialization writes the buffer length and then every 4-byte word
 * in big-endian order, so subclass buffers of any size pass through the same path.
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
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

public class CameraData extends QTByteObject implements PrimitivesLib, Cloneable {
  /**
   * Result of linking this class's native methods in the static initializer.
   */
  private static Object linkage;
  public static final int kNativeSize = 60;
  private static final long serialVersionUID = 8266295306447856273L;
  static Class cameraDataClass;

  static {
    // When QTSession.isCurrentOS(4) is true, class initialization fails with QTRuntimeException,
    // so no instance can be created.
    if (QTSession.isCurrentOS(4)) throw new QTRuntimeException("Unsupported OS");
    class PrivelegedAction {
      void establish() {
	linkage = AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
	      return QTNative.linkNativeMethods(cameraDataClass == null? (cameraDataClass = classForName("quicktime.qd3d.camera.CameraData")) : cameraDataClass);
	    }});
      }
    }

    new PrivelegedAction().establish();
  }
  
  /**
   * Matches readObject and writeObject, which also flip the buffer as a run of 32-bit words.
   */
  public final static EndianDescriptor getEndianDescriptor() { return EndianDescriptor.flipAll32; }

  public CameraData() {
    this(kNativeSize);
  }

  /**
   * Each argument must be non-null, because its bytes are read directly by the setter.
   */
  public CameraData(CameraPlacement placement, CameraRange range, CameraViewPort viewPort) {
    this();
    setPlacement(placement);
    setRange(range);
    setViewPort(viewPort);
  }

  CameraData(byte[] bytes) {
    super(bytes);
  }

  /**
   * Lets subclasses allocate 76 or 80 bytes while the first 60 keep the base layout.
   */
  CameraData(int size) {
    super(size);
  }

  /**
   * The leading int gives the buffer size, so a 76-byte subclass record reads back as 76 bytes,
   * converted as 19 words.
   */
  private void readObject(ObjectInputStream in) throws IOException {
    bytes = new byte[in.readInt()];
    in.readFully(bytes);

    for (int i = 0; i < bytes.length; i += 4) {
      int val = getIntFromArray(bytes, i);
      val = EndianOrder.flipBigEndianToNative32(val);
      setIntInArray(getBytes(), i, val);
    }
  }

  /**
   * The copy is converted rather than the live buffer, so this object stays in native order after
   * it is written.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    byte[] b = getBytes().clone();
    int len = getSize();
    out.writeInt(len);
    for (int i = 0; i < len; i += 4) {
      int val = getIntFromArray(getBytes(), i);
      setIntInArray(b, i, EndianOrder.flipNativeToBigEndian32(val));
    }
    out.write(b);
  }

  public final CameraPlacement getPlacement() {
    CameraPlacement placement = new CameraPlacement();
    System.arraycopy(getBytes(), 0, placement.getBytes(), 0, CameraPlacement.kNativeSize);
    return placement;
  }
    
  public final void             setPlacement        (CameraPlacement placement) {
    System.arraycopy(placement.getBytes(), 0, getBytes(), 0, CameraPlacement.kNativeSize);
  }

  public final CameraRange       getRange            () {
    CameraRange range = new CameraRange();
    // The range follows the placement at offset 36 and is 8 bytes long.
    System.arraycopy(getBytes(), CameraPlacement.kNativeSize, range.getBytes(), 0, 8);
    return range;
  }

  public final void             setRange            (CameraRange range) {
    System.arraycopy(range.getBytes(), 0, getBytes(), CameraPlacement.kNativeSize,  8);
  }

  public final CameraViewPort    getViewPort         () { 
    CameraViewPort viewPort = new CameraViewPort();
    // The view port starts at 36 + 8 = 44 and fills the last 16 bytes of the 60.
    System.arraycopy(getBytes(), 44, viewPort.getBytes(), 0, 16);
    return viewPort;
  }

  public final void              setViewPort         (CameraViewPort vwport)        { System.arraycopy(vwport.getBytes(), 0, getBytes(), 44, 16); }
/**
  Copies the base camera fields of another CameraData into this object.
  @param o the CameraData to copy from
 */
  final void setCameraBytes(CameraData o)                {
    // Only the first 60 bytes are copied, so a subclass's own fields in either object are
    // untouched; o must hold at least 60 bytes.
    System.arraycopy(o.getBytes(), 0, getBytes(), 0, CameraData.kNativeSize);
  }

  /**
   * Subclasses override this, so a clone keeps the subclass type instead of becoming a plain
   * CameraData.
   */
  public Object clone() {
    return new CameraData(bytes);
  }

  public String toString() {
    return getClass().getName();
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
