/*
 * Holds a 36-byte native pixel format description that native calls fill or register, keyed by a
 * pixel format code. The static factories are the only public way to get an instance. Each factory
 * allocates a zeroed record, passes its bytes to a native call and hands the result code to
 * StdQTException.checkError. The validity check uses one shared static buffer and only tests
 * whether the lookup returned zero. Serialization stores two 32-bit header fields at offsets 0 and
 * 4, followed by fourteen 16-bit fields, each in big-endian order.
 */
package quicktime.std.image;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;

import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

public class ICMPixelFormatInfo extends QTByteObject implements QuickTimeLib
{
  private static Object linkage;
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
                              .linkNativeMethods((icmPixelFormatInfoClass == null) 
                                                 ? (icmPixelFormatInfoClass = classForName("quicktime.std.image.ICMPixelFormatInfo"))
                                                 : icmPixelFormatInfoClass);
                          }
                        });
      }
    }
    new PrivelegedAction().establish();
  }

  private static final int kNativeSize = 36;
  /**
   * Scratch buffer for isValidPixelFormat; each lookup overwrites it and its contents are never
   * read.
   */
  private static byte[] infoBuffer = new byte[kNativeSize];
  static final long serialVersionUID = 8739457055061219117L;
  static Class icmPixelFormatInfoClass;

  public static boolean isValidPixelFormat(int pixelFormat)
  {
    // Only the result code matters: zero means the lookup succeeded.
    return ICMGetPixelFormatInfo(pixelFormat, infoBuffer) == 0;
  }

  public static ICMPixelFormatInfo setPixelFormatInfo(int pixelFormat) throws StdQTException
  {
    // Fails with an unchecked exception, before any native call, when QTSession.isCurrentOS(4) is
    // true.
    if (QTSession.isCurrentOS(4))
      throw new QTRuntimeException("Unsupported OS");
    ICMPixelFormatInfo info = new ICMPixelFormatInfo();
    // The native call gets the new object's bytes; checkError may throw before the info is
    // returned.
    StdQTException.checkError(ICMSetPixelFormatInfo(pixelFormat, info.getBytes()));
    return info;
  }

  public static ICMPixelFormatInfo getPixelFormatInfo(int pixelFormat) throws StdQTException
  {
    ICMPixelFormatInfo info = new ICMPixelFormatInfo();
    StdQTException.checkError(ICMGetPixelFormatInfo(pixelFormat, info.getBytes()));
    return info;
  }

  /**
   * Private, so instances come only from the factories or deserialization.
   */
  private ICMPixelFormatInfo()
  {
    super(kNativeSize);
  }

  private static native short ICMSetPixelFormatInfo(int pixelFormat, byte[] info);

  private static native short ICMGetPixelFormatInfo(int pixelFormat, byte[] info);

  private static native void setIntInArray(byte[] array, int index, int v);
  private static native void setShortInArray(byte[] array, int index, short v);
  private static native int getIntFromArray(byte[] array, int index);
  private static native short getShortFromArray(byte[] array, int index);
  
  private void readObject(ObjectInputStream in) throws IOException
  {
    bytes = new byte[kNativeSize];
    in.readFully(bytes);
    // swap the two int header fields, then the remaining shorts
    setIntInArray(bytes, 0, EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, 0)));
    setIntInArray(bytes, 4, EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, 4)));
    // The shorts at offsets 8 through 34, fourteen in all, are swapped one by one.
    for (int i = 8; i < 36; i += 2)
    {
      short s = EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, i));
      setShortInArray(getBytes(), i, s);
    }
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    byte[] buffer = new byte[kNativeSize];
    // Offset 0 is read straight from the array because the class has no getter for that field.
    int s = getIntFromArray(getBytes(), 0);
    setIntInArray(buffer, 0, EndianOrder.flipNativeToBigEndian32(s));
    s = getFormatFlags();
    setIntInArray(buffer, 4, EndianOrder.flipNativeToBigEndian32(s));
    // Copies the same fourteen shorts as readObject, flipped to big-endian into the output buffer.
    for (int i = 8; i < 36; i += 2)
    {
      short rs = EndianOrder.flipNativeToBigEndian16(getShortFromArray(getBytes(), i));
      setShortInArray(buffer, i, rs);
    }
    out.write(buffer);
  }

  public int getFormatFlags()
  {
    return getIntAt(4);
  }
  
  public String toString()
  {
    return getClass().getName() + 
      "[" + "formatFlags=" + getFormatFlags() + "]";
  }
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
