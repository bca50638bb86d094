/*
 * Wraps a native block of atom data made from a curve and a vector stream, and offers typed reads
 * at byte offsets, each checked against the block size. fromVectorStream locks the stream, asks
 * the native side for the data, unlocks it and only then checks the error code. On success it
 * wraps the returned pointer and size, with the curve recorded as owner. Each getter checks where
 * its read would end and then calls the matching inherited reader, while a static block links the
 * native method when the class loads.
 */
package quicktime.std.movies;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.std.image.Curve;
import quicktime.std.image.VectorStream;
import quicktime.util.QTPointerRef;

public final class AtomData extends QTPointerRef implements quicktime.jdirect.QuickTimeLib
{
  private static Object linkage;

  public static AtomData fromVectorStream(Curve c, VectorStream vs, int atomType) throws quicktime.std.StdQTException
  {
    int[] size = new int[1];
    int[] ptr = new int[1];
    vs.lock();
    // Size and pointer come back through one-element arrays, since the native call has only its
    // status code as a return value.
    int err = CurveGetAtomDataFromVectorStream(QTObject.ID(c),QTObject.ID(vs),atomType,size,ptr);
    // Unlocking comes before the error check, so a nonzero error code still leaves the stream
    // unlocked.
    vs.unlock();
    quicktime.std.StdQTException.checkError(err);
    return new AtomData(ptr[0],size[0],c);
  }

  AtomData(int ptr,int len,Object owner)
  {
    super(ptr,len,owner);
  }

  public byte getByte(int ofs) throws IndexOutOfBoundsException
  {
    // The check is on the end of the read: on a 10-byte block, getByte(9) passes 10 and is
    // allowed, while getByte(10) passes 11 and throws.
    checkOffset(ofs + 1);
    return getByteAt(ofs);
  }

  public short getShort(int ofs) throws IndexOutOfBoundsException
  {
    checkOffset(ofs + 2);
    return getShortAt(ofs);
  }

  public int getInt(int ofs) throws IndexOutOfBoundsException
  {
    checkOffset(ofs + 4);
    return getIntAt(ofs);
  }

  public long getLong(int ofs) throws IndexOutOfBoundsException
  {
    // On a 10-byte block, getLong(2) passes 10 and reads the last eight bytes; getLong(3) passes
    // 11 and throws.
    checkOffset(ofs + 8);
    return getLongAt(ofs);
  }

  public float getFloat(int ofs) throws IndexOutOfBoundsException
  {
    checkOffset(ofs + 4);
    return getFloatAt(ofs);
  }

  public double getDouble(int ofs) throws IndexOutOfBoundsException
  {
    checkOffset(ofs + 8);
    return getDoubleAt(ofs);
  }

  public String getCString(int ofs) throws quicktime.util.UtilException, IndexOutOfBoundsException
  {
    // Only the first byte is checked here; the rest of the string's length is not compared with
    // the block size.
    checkOffset(ofs + 1);
    return getCStringAt(ofs);
  }

  public String getPString(int ofs) throws quicktime.util.UtilException, IndexOutOfBoundsException
  {
    checkOffset(ofs + 1);
    return getPStringAt(ofs);
  }

  public byte[] getBytes(int ofs, int count) throws IndexOutOfBoundsException
  {
    checkOffset(ofs);
    int len = getSize()-ofs;
    int c;
    // A count of 0 means everything left, and a larger count is clipped: with size 10 and ofs 4,
    // len is 6, so count 0 gives 6, count 3 gives 3 and count 8 gives 6.
    if (len > count)
      c = (count == 0 ? len : count);
    else
      c = len;
    byte[] data = new byte[c];
    getBytesAt(ofs,c,data,0);
    return data;
  }

  /**
   * Takes the end of what is read; getBytes passes its start, so an offset equal to getSize()
   * gives it an empty array.
   */
  private final void checkOffset(int ofs) throws IndexOutOfBoundsException
  {
    if (ofs > getSize())
      throw new IndexOutOfBoundsException();
  }

  static {
    class PrivelegedAction
    {
      void establish()
      {
        linkage = AccessController.doPrivileged(new PrivilegedAction()
        {
          public Object run()
          {
            return QTNative.linkNativeMethods(AtomData.class);
          }
        });
      }
    }
    // Runs once at class load, so the native method is linked before fromVectorStream can call it.
    new PrivelegedAction().establish();
  }
  private static native int CurveGetAtomDataFromVectorStream(int c,int vs,int atomType,int[] outSize,int[] outHan);
}
