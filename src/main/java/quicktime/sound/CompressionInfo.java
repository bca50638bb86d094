/*
 * Wraps a 20-byte native compression-information record in a Java byte array, with fixed-offset
 * accessors for its fields. The static initializer links the native methods, and get depends on
 * that link to call GetCompressionInfo. get creates a record whose size field is already set,
 * hands its bytes to the native call to fill in, passes the returned status to
 * SoundException.checkError, and only then returns the record.
 */
package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.InterfaceLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.SoundLib;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

/**
 * Describes how sound is converted between the playback or recording
 * sampling rate given in the sound description and the actual sampling rate 
 * given for the sound input device in the SPB.
 * 
 * @see quicktime.sound.SPB
 */
public final class CompressionInfo extends QTByteObject implements SoundLib, InterfaceLib
{
  /**
   * Load native stuff.
   */
  private static Object linkage;
  /**
   * Set on first use inside the privileged action; once it is non-null, it is reused instead of
   * calling loadClass again.
   */
  static Class ownClass;
  
  static 
  {
    class PrivelegedAction
    {
      void establish()
      {
        // Linking runs inside doPrivileged, so it uses this class's own permissions even when
        // less-privileged code triggers class loading; the linker's return value is kept in
        // linkage.
        linkage = AccessController.doPrivileged(new PrivilegedAction() 
        {
          public Object run() 
          {
            return QTNative.linkNativeMethods(ownClass == null ?
              (ownClass = loadClass("quicktime.sound.CompressionInfo")) : ownClass);
          }
        });          
      }
    }    
    new PrivelegedAction().establish();
  }
  
  // *************************************************************************
  // * Constants
  // *************************************************************************

  /*
   * Our size
   */
  public static final int kNativeSize = 20;

  // *************************************************************************
  // * Types and stuff
  // *************************************************************************

  /*
   * Get compression information about a format.
   */
  public static CompressionInfo get(int format, int num_channels, int sample_size, 
  	int sample_rate) throws SoundException {
    CompressionInfo ci = new CompressionInfo();
    // The format, sample size and sample rate are narrowed to short, which keeps only the low 16
    // bits: a sample_rate of 44100 reaches the native call as -21436 (44100 - 65536).
    short result = GetCompressionInfo((short) format, num_channels, (short) sample_size,
    	(short) sample_rate, ci.getBytes());
    // This throws before the return, so a caller never receives a record from a call that
    // checkError rejects.
    SoundException.checkError(result);
    return ci;
  }

  /**
   * Create a CompressionInfo from default values.
   */
  public CompressionInfo() {
    super(kNativeSize);
    
    // Offset 0 holds the record's own size, so every new instance, including the one get passes to
    // native code, starts with 20 there.
    setRecordSize(kNativeSize);
  } 

  // *************************************************************************
  // * Proprietary struct accessors
  // *************************************************************************

  public int getRecordSize() {
    return getIntAt(0);
  }

  public void setRecordSize(int v) {
    setIntAt(0, v);
  }

  public int getFormat() {
    return getIntAt(4);
  }

  public void setFormat(int v) {
    setIntAt(4, v);
  }

  public int getCompressionID() {
    return getShortAt(8);
  }

  public void setCompressionID(int v) {
    setShortAt(8, (short) v);
  }

  /* Samples per compressed packet */
  public int getSamplesPerPacket() {
    // The 16-bit fields from offset 10 to 17 are read through QTUtils.UShort2Int, while the
    // compression ID at offset 8 comes straight from getShortAt.
    return QTUtils.UShort2Int(getShortAt(10));
  }

  public void setSamplesPerPacket(int v) {
    // The setters narrow to short and store only the low 16 bits, so 70000 is written as 4464
    // (70000 - 65536).
    setShortAt(10, (short) v);
  }

  /* Bytes per compressed packet */
  public int getBytesPerPacket() {
    return QTUtils.UShort2Int(getShortAt(12));
  }

  public void setBytesPerPacket(int v) {
    setShortAt(12, (short) v);
  }

  /* number of channels * bytes per sample */
  public int getBytesPerFrame() {
    return QTUtils.UShort2Int(getShortAt(14));
  }

  public void setBytesPerFrame(int v) {
    setShortAt(14, (short) v);
  }
    
  /* bytes of uncompressed data per channel per packet */
  public int getBytesPerSample() {
    return QTUtils.UShort2Int(getShortAt(16));
  }

  public void setBytesPerSample(int v) {
    setShortAt(16, (short) v);
  }

  public String toString() {
    return getClass().getName() + "[" 
      + "recordSize="         + getRecordSize() 
      + ",format="            + QTUtils.fromOSType(getFormat())
      + ",compressionID="     + getCompressionID()
      + ",samplesPerPacket="  + getSamplesPerPacket()
      + ",bytesPerPacket="    + getBytesPerPacket()
      + ",bytesPerFrame="     + getBytesPerFrame()
      + ",bytesPerSample="    + getBytesPerSample()
      + "]";
  }

  // ************************************************************************
  // * Native methods
  // ************************************************************************

  private static native short GetCompressionInfo(short fmt, int num_channels, 
  	short sample_size, short sample_rate, byte[] cp);
  
  /**
   * Turns a missing class into NoClassDefFoundError, an Error, which can leave the
   * PrivilegedAction's run method even though run declares no checked exceptions.
   */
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
