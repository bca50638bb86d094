/*
 * Wraps a 48-byte native frame-time record. Its fields sit at fixed offsets: a 64-bit value at 0,
 * a 32-bit scale at 8, a time base ID at 12, duration at 16, a fixed-point rate at 20, record size
 * at 24, frame number at 28, flags at 32, a 64-bit virtual start time at 36 and a 32-bit virtual
 * duration at 44. The public constructor fills in the record size and sets flags to 1. The getters
 * and setters read and write those offsets in native order. Serialization writes each field in
 * big-endian form with zero in place of the base ID, and reading rebuilds the base from the
 * record.
 */
package quicktime.std.image;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;

import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.std.clocks.TimeBase;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

public final class ICMFrameTime extends QTByteObject implements PrimitivesLib, Cloneable
{
  private static Object linkage;
  /**
   * Native methods are linked once, at class load, inside a privileged block, and the handle is
   * kept in linkage.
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
                              .linkNativeMethods((icmFrameTimeClass == null) 
                                                 ? (icmFrameTimeClass = classForName("quicktime.std.image.ICMFrameTime"))
                                                 : icmFrameTimeClass);
                          }
                        });
      }
    }
    new PrivelegedAction().establish();
  }
  public static final int kNativeSize = 48;
  static final long serialVersionUID = 8668877262716984973L;
  static Class icmFrameTimeClass;

  public ICMFrameTime()
  {
    super(kNativeSize);
    // The record stores its own size, 48, at offset 24.
    setRecordSize(kNativeSize);
    setFlags(1);
  }

  private ICMFrameTime(byte[] bytes)
  {
    super(bytes);
  }

  private void readObject(ObjectInputStream in) throws IOException
  {
    bytes = new byte[kNativeSize];
    in.readFully(bytes);
    // Runs once, for the 8-byte value at offset 0.
    for (int i = 0; i < 8; i += 8)
    {
      long v = getLongFromArray(bytes, i);
      setLongInArray(bytes, i, EndianOrder.flipBigEndianToNative64(v));
    }
    int scale = getIntFromArray(bytes, 8);
    setIntInArray(bytes, 8, EndianOrder.flipBigEndianToNative32(scale));
    // The base ID read from the stream is dropped; offset 12 is filled again at the end of the
    // method.
    setIntInArray(bytes, 12, 0);
    // Offsets 16, 20, 24, 28 and 32 are the duration, rate, record size, frame number and flags,
    // each swapped as a 32-bit value.
    for (int i = 16; i < 36; i += 4)
    {
      int v = getIntFromArray(bytes, i);
      setIntInArray(bytes, i, EndianOrder.flipBigEndianToNative32(v));
    }
    long v = getLongFromArray(bytes, 36);
    setLongInArray(bytes, 36, EndianOrder.flipBigEndianToNative64(v));
    int dur = getIntFromArray(bytes, 44);
    setIntInArray(bytes, 44, EndianOrder.flipNativeToBigEndian32(dur));

    // Must come last, after every other field has been restored, because the base is derived from
    // this record and its ID is then written to offset 12.
    setBase(TimeBase.fromICMFrameTime(this));
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    byte[] buffer = new byte[kNativeSize];
    setLongInArray(buffer, 0, EndianOrder.flipNativeToBigEndian64(getValue()));
    setIntInArray(buffer, 8, EndianOrder.flipNativeToBigEndian32(getScale()));
    // The time base ID is not written out; the stream gets zero at offset 12.
    setIntInArray(buffer, 12, 0);
    for (int i = 16; i < 36; i += 4)
    {
      int v = getIntFromArray(getBytes(), i);
      setIntInArray(buffer, i, EndianOrder.flipNativeToBigEndian32(v));
    }
    long v = getVirtualStartTime();
    setLongInArray(buffer, 36, EndianOrder.flipNativeToBigEndian64(v));
    int dur = getVirtualDuration();
    setIntInArray(buffer, 44, EndianOrder.flipNativeToBigEndian32(dur));
    out.write(buffer);
  }

  private static native void setLongInArray(byte[] inArray, int index, long inValue);

  private static native void setIntInArray(byte[] inArray, int index, int inValue);

  private static native long getLongFromArray(byte[] inArray, int index);

  private static native int getIntFromArray(byte[] inArray, int index);

  private void setRecordSize(int recordSize)
  {
     setIntAt(24, recordSize);
  }

  public void setValue(long value)
  {
    setLongAt(0, value);
  }

  public void setScale(int scale)
  {
    setIntAt(8, scale);
  }

  public void setDuration(int duration)
  {
    setIntAt(16, duration);
  }

  public void setRate(float rate)
  {
    // Stored as a fixed-point int through QTUtils.X2Fix; getRate converts it back with
    // QTUtils.Fix2X.
    setIntAt(20, QTUtils.X2Fix(rate));
  }

  public void setFrameNumber(int frameNumber)
  {
    setIntAt(28, frameNumber);
  }

  public long getValue()
  {
    return getLongAt(0);
  }

  public int getScale()
  {
    return getIntAt(8);
  }

  public TimeBase getBase()
  {
    // The base is derived from the record on each call rather than held as a field.
    return TimeBase.fromICMFrameTime(this);
  }

  public void setBase(TimeBase time)
  {
    // Only the time base's ID is kept, at offset 12.
    setIntAt(12, QTObject.ID(time));
  }

  public int getDuration()
  {
    return getIntAt(16);
  }

  public float getRate()
  {
    return QTUtils.Fix2X(getIntAt(20));
  }

  public int getFrameNumber()
  {
    return getIntAt(28);
  }

  public void setFlags(int flags)
  {
    setIntAt(32, flags);
  }

  public int getFlags()
  {
    return getIntAt(32);
  }

  public void setVirtualStartTime(long virtualStartTime)
  {
    setLongAt(36, virtualStartTime);
  }

  public long getVirtualStartTime()
  {
    return getLongAt(36);
  }

  public void setVirtualDuration(int virtualDuration)
  {
    setIntAt(44, virtualDuration);
  }

  public int getVirtualDuration()
  {
    return getIntAt(44);
  }

  public Object clone()
  {
    return new ICMFrameTime(bytes);
  }

  public String toString()
  {
    return getClass().getName();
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
