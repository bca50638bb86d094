/*
 * Holds a 24-byte channel status record in a byte array and exposes its fields read-only at fixed
 * offsets: three 32-bit times at 0, 4 and 8, busy and paused flags at bytes 12 and 14, attributes
 * at 16 and CPU load at 20. Custom serialization writes exactly these 24 bytes with every 32-bit
 * field in big-endian order. writeObject flips native-order ints to big-endian and readObject
 * flips them back, so the stream layout does not depend on the writing machine's byte order.
 */
package quicktime.sound;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

/**
 * This class describes the current status of a channel.
 * 
 * @see quicktime.sound.SndChannel
 */
public final class SCStatus extends QTByteObject 
implements PrimitivesLib, Cloneable
{
  /**
   * Load native stuff.
   */
  private static Object linkage;
  static Class ownClass;
  
  static 
  {
    class PrivelegedAction
    {
      void establish()
      {
        linkage = AccessController.doPrivileged(new PrivilegedAction() 
        {
          public Object run() 
          {
            return QTNative.linkNativeMethods(ownClass == null ?
              (ownClass = loadClass("quicktime.sound.SCStatus")) : ownClass);
          }
        });          
      }
    }    
    new PrivelegedAction().establish();
  }

  // ************************************************************************
  // * Constants
  // ************************************************************************

  /*
   * This class' native size.
   */
  public static final int kNativeSize = 24;

  // ************************************************************************
  // * Types and stuff
  // ************************************************************************

  /**
   * package visible constructor
   */
  SCStatus() {
  	super(kNativeSize);
  }

  private SCStatus(byte[] bytes) {
    super(bytes);
  }

 // ************************************************************************
  // * Helper functions for serialization
  // ************************************************************************

  private void readObject(ObjectInputStream in)
  throws IOException {
    
    // The array is allocated and filled here; readFully throws EOFException if the stream ends
    // before all 24 bytes arrive.
    bytes = new byte[kNativeSize];    
    in.readFully(bytes);
    
    // kNativeSize - 12 is 12, so this loop flips only the ints at 0, 4 and 8; bytes 12 to 15 hold
    // the one-byte flags, whose value byte order does not change.
    for (int i = 0, v; i < kNativeSize - 12; i += 4)
    {
    	v = EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, i));
    	setIntInArray(bytes, i, v);
    }

    // Offsets 16 (kNativeSize - 8) and 20 (kNativeSize - 4) are flipped separately, mirroring the
    // two explicit writes in writeObject.
    int ca = getIntFromArray(bytes, kNativeSize - 8);
    setIntInArray(bytes, kNativeSize - 8, EndianOrder.flipBigEndianToNative32(ca));
    
    int cPULoad = getIntFromArray(bytes, kNativeSize - 4);
    setIntInArray(bytes, kNativeSize - 4, EndianOrder.flipBigEndianToNative32(cPULoad));
  }

  private void writeObject(ObjectOutputStream out) 
  throws IOException {

    // Output goes to a fresh array, so the live record stays in native order after serialization.
    byte[] bytes = new byte[kNativeSize];
    
    int v;
    for (int i = 0; i < kNativeSize - 12; i += 4) 
    {
    	v = EndianOrder.flipNativeToBigEndian32(getIntFromArray(getBytes(), i));
    	setIntInArray(bytes, i, v);
    }

    // Copies bytes 12 to 15 unchanged, keeping the busy and paused flags at the offsets readObject
    // expects.
    for (int i = kNativeSize - 12; i < kNativeSize - 8; i++) 
    {
        bytes[i] = getByteFromArray(getBytes(), i);
    }
    
    // Attributes and CPU load are read through their getters, then flipped to big-endian.
    setIntInArray(bytes, kNativeSize - 8, EndianOrder.flipNativeToBigEndian32(getChannelAttributes()));
    setIntInArray(bytes, kNativeSize - 4, EndianOrder.flipNativeToBigEndian32(getCPULoad()));   
    
    // Without a defaultWriteObject call, the stream carries just these 24 bytes, which the single
    // readFully in readObject consumes.
    out.write(bytes);
  }

  // ************************************************************************
  // * Proprietary struct accessors
  // ************************************************************************

  public int getStartTime() {
    return getIntAt(0);
  }

  public int getEndTime() {
    return getIntAt(4);
  }

  public int getCurrentTime() {
    return getIntAt(8);
  }

  public boolean getChannelBusy() {
    // Any nonzero byte counts as true.
    return getByteAt(12) != 0;
  }

  public boolean getChannelPaused() {
    return getByteAt(14) != 0;
  }

  public int getChannelAttributes() {
    return getIntAt(16);
  }
  
  public int getCPULoad() {
    return getIntAt(20);
  }

  public Object clone() {
    // Builds the copy from this instance's byte array through the private constructor.
    return new SCStatus(bytes);
  }

  public String toString() {
    return getClass().getName() + "[" 
      + "startTime=" + getStartTime()
      + ",endTime=" + getEndTime()
      + ",currentTime" + getCurrentTime()
      + ",channelBusy" + getChannelBusy()
      + ",channelPaused" + getChannelPaused()
      + "]";
  }

  // ************************************************************************
  // * Native methods
  // ************************************************************************
  private static native void setIntInArray(byte[] array, int offset, int value);
  
  private static native byte getByteFromArray(byte[] array, int offset);
  
  private static native int getIntFromArray(byte[] array, int offset);
  
  static Class loadClass(String className)
  {
    try 
    {
      return Class.forName(className);
    } 
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
