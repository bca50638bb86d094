/*
 * Holds six 32-bit int fields in a 24-byte buffer inherited from QTByteObject, at offsets 0, 4, 8,
 * 12, 16 and 20, each with its own getter and setter. Java serialization writes those 24 bytes
 * after passing every int through EndianOrder's native-to-big-endian conversion. Reading them back
 * applies the reverse conversion. Both directions use two native array helpers, which the static
 * initializer links through QTNative before any instance is used.
 */
package quicktime.std.image;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

public final class DataRateParams extends QTByteObject implements PrimitivesLib, Cloneable
{
  /**
   * Keeps the value returned by QTNative.linkNativeMethods when the class links its native
   * methods.
   */
  private static Object linkage;
  
  /**
   * Six 4-byte ints, so the last field starts at offset 20 and ends at byte 24.
   */
  public static final int kNativeSize = 24;

  static final long serialVersionUID = 7326971667474597100L;
  
  public DataRateParams()
{
    super(kNativeSize);
}
  
  public DataRateParams(int dataRate, int dataOverrun,
			int frameDuration, int keyFrameRate, int minSpatialQuality, 
			int minTemporalQuality)
{
    // Must run first so the 24-byte buffer exists before the setters below write into it.
    this();
    setDataRate(dataRate);
    setDataOverrun(dataOverrun);
    setFrameDuration(frameDuration);
    setKeyFrameRate(keyFrameRate);
    setMinSpatialQuality(minSpatialQuality);
    setMinTemporalQuality(minTemporalQuality);
  }
  
  /**
   * Used only by clone to wrap an existing byte array.
   */
  private DataRateParams(byte []data){
    super(data);
  }
  
private void readObject(ObjectInputStream oin) throws IOException 
  { 
    // Allocates the object's own buffer, then reads exactly 24 bytes into a scratch buffer;
    // readFully throws EOFException if the stream ends early.
    bytes = new byte[kNativeSize];

    byte[] buffer = new byte[kNativeSize];
    oin.readFully(buffer);

    // get it into the right order for LE architectures
    for (int i=0; i<kNativeSize; i+=4) 
      setIntInArray(getBytes(), i, EndianOrder.flipBigEndianToNative32(getIntFromArray(buffer, i)));
  }

/**
 * Converts into a scratch buffer, so the object's own bytes keep their in-memory order after
 * serialization.
 */
private void writeObject(ObjectOutputStream out) throws IOException 
  {
    byte[] buffer = new byte[kNativeSize];

    // get it into the right order for LE architectures
    for (int i=0; i<kNativeSize; i+=4) 
      setIntInArray(buffer, i, EndianOrder.flipNativeToBigEndian32(getIntFromArray(getBytes(), i)));

    // Writes exactly kNativeSize bytes, which matches the single readFully in readObject.
    out.write(buffer);
  }

/**
 * Each getter and setter pair shares one fixed offset, stepping by 4 from 0 for data rate up to 20
 * for minimum temporal quality.
 */
public int getDataRate()
{
    return getIntAt(0);
}

public int getDataOverrun()
{
    return getIntAt(4);
}

public int getFrameDuration()
{
    return getIntAt(8);
}

public int getKeyFrameRate()
{
    return getIntAt(12);
}

public int getMinSpatialQuality()
{
    return getIntAt(16);
}

public int getMinTemporalQuality()
{
    return getIntAt(20);
}

public void setDataRate(int dataRate)
{
    setIntAt(0, dataRate);
}

public void setDataOverrun(int dataOverrun)
{
    setIntAt(4, dataOverrun);
}

public void setFrameDuration(int frameDuration)
{
    setIntAt(8, frameDuration);
}

public void setKeyFrameRate(int keyFrameRate)
{
    setIntAt(12, keyFrameRate);
}

public void setMinSpatialQuality(int minSpatialQuality)
{
    setIntAt(16, minSpatialQuality);
}

public void setMinTemporalQuality(int minTemporalQuality)
{
    setIntAt(20, minTemporalQuality);
}

/**
 * Builds the copy through the private byte-array constructor from getBytes(), not through
 * super.clone().
 */
public Object clone(){
  return new DataRateParams(getBytes());
}

/**
 * Reads or writes one int at a byte offset in any array; only the serialization loops call these.
 */
private static native int getIntFromArray(byte[] b, int offset);

private static native void setIntInArray(byte[] b, int offset, int value);

   // INTERNAL ////////////////////////////////////////////////////

    private static Class dataRateParamsClass;
    static {
        
        // Links the native methods inside AccessController.doPrivileged and caches the Class
        // object in dataRateParamsClass on first use.
        class PrivelegedAction 
        {
            void establish()
            { 
              linkage = AccessController.doPrivileged
                (new PrivilegedAction(){
					public Object run() { 
						return QTNative.linkNativeMethods(dataRateParamsClass == null ?
						(dataRateParamsClass = classForName("quicktime.std.image.DataRateParams"))  : dataRateParamsClass);
			       }} );
            }
        }
        new PrivelegedAction().establish();
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, because run() in the
     * privileged action cannot throw checked exceptions.
     */
    static Class classForName(String name)
    {
    	try {
        	return Class.forName(name);
    	} 
    	catch (ClassNotFoundException ex) 
			{
        		throw new NoClassDefFoundError(ex.getMessage ());
    		}
    }
}
