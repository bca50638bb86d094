/*
 * Holds a 10-byte native record with a 32-bit graphics mode code at offset 0 and a 6-byte color at
 * offset 4, read and written through the inherited byte-offset accessors. When the class loads,
 * the static initializer links the native array helpers. Custom serialization relies on those
 * helpers to move the record between native order and a big-endian stream form. It swaps the mode
 * as one 32-bit value and the color as three 16-bit values.
 */
package quicktime.std.image;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDColor;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

public final class GraphicsMode extends QTByteObject implements QuickTimeLib, Cloneable
{
  private static Object linkage;
  /**
   * Native methods are linked once, at class load, inside AccessController.doPrivileged, and the
   * returned handle is kept in linkage.
   */
  static
  {
    class PrivelegedAction
    {
      void establish()
      {
        linkage = AccessController
          .doPrivileged(new java.security.PrivilegedAction()
                        {
                          public Object run()
                          {
                            return QTNative
                              .linkNativeMethods((graphicsModeClass == null) 
                                                 ? (graphicsModeClass = classForName("quicktime.std.image.GraphicsMode"))
                                                 : graphicsModeClass);
                          }
                        });
      }
    }
    new PrivelegedAction().establish();
  }
  public static final int kNativeSize = 10;
  private static final long serialVersionUID = -7245842945216323992L;
  static Class graphicsModeClass;

  public GraphicsMode()
  {
    super(kNativeSize);
  }

  public GraphicsMode(int graphicsMode, QDColor color)
  {
    // Allocates the zeroed 10-byte record before the setters write into it.
    this();
    setGraphicsMode(graphicsMode);
    setColor(color);
  }

  private GraphicsMode(byte[] bytes)
  {
    super(bytes);
  }

  private void readObject(ObjectInputStream in) throws IOException
  {
    // Replaces the buffer with exactly 10 bytes from the stream; readFully throws if the stream
    // ends early.
    bytes = new byte[kNativeSize];
    in.readFully(bytes);
    int mode = EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, 0));
    setGraphicsMode(mode);
    // Offsets 4, 6 and 8 are the three 16-bit color components, each swapped in place.
    for (int i = 4; i < 10; i += 2)
    {
      short s = EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, i));
      setShortInArray(getBytes(), i, s);
    }

  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    int mode = getGraphicsMode();
    byte[] buffer = new byte[kNativeSize];
    setIntInArray(buffer, 0, EndianOrder.flipNativeToBigEndian32(mode));
    for (int i = 4; i < 10; i += 2)
    {
      short s = EndianOrder.flipNativeToBigEndian16(getShortFromArray(getBytes(), i));
      setShortInArray(buffer, i, s);
    }
    out.write(buffer);
  }

  private static native void setShortInArray(byte[] inArray, int index, short inValue);

  private static native short getShortFromArray(byte[] inArray, int index);

  private static native void setIntInArray(byte[] inArray, int index, int inValue);

  private static native int getIntFromArray(byte[] inArray, int index);

  public void setGraphicsMode(int graphicsMode)
  {
    // Offset 0 holds the mode as a 32-bit int in native order.
    setIntAt(0, graphicsMode);
  }

  public int getGraphicsMode()
  {
    return getIntAt(0);
  }

  public boolean isGraphicsModeOpaque()
  {
    // True only for the three codes listed; every other mode code counts as not opaque.
    int code = getIntAt(0);
    return (code == 0) ||
           (code == 64) ||
           (code == 259);
  }

  public void setColor(QDColor color)
  {
    // A null color clears all six color bytes to zero.
    if (color == null)
    {
      byte[] zeros = new byte[6];
      System.arraycopy(zeros, 0, getBytes(), 4, 6);
    }
    else
      System.arraycopy(color.getRGBColor(), 0, getBytes(), 4, 6);
  }

  public QDColor getColor()
  {
    byte[] bytes = new byte[6];
    // The color is built from a local copy of the six bytes, not from the record's buffer.
    System.arraycopy(getBytes(), 4, bytes, 0, 6);
    return QDColor.fromArray(bytes, 6);
  }

  public String toString()
  {
    return super.toString() + "[" + "graphicsMode=" +
             getGraphicsMode() + "," +
             "color=" + getColor() + "]";
  }
  public Object clone()
  {
    return new GraphicsMode(getBytes());
  }
  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so the lazy lookup in the
   * static initializer needs no try block.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException x)
    {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }
}
