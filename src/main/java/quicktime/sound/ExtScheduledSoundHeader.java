package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.InterfaceLib;
import quicktime.jdirect.QTNative;
import quicktime.std.clocks.TimeRecord;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;

/**
This type describes a scheduled sound header built just like <code>ScheduledSoundHeader</code>, but with an additional start time and extended flags. 

* 
@see quicktime.sound.ScheduledSoundHeader
@see quicktime.sound.SndChannel
*/
	public final class ExtScheduledSoundHeader extends QTPointerRef
	implements InterfaceLib
{
  /**
   * Load native stuff.
   */
  private static Object linkage;
  static Class ownClass;
  
  /**
   * Links the native methods, BlockMove among them, inside doPrivileged with this class's own
   * permissions.
   */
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
              (ownClass = loadClass("quicktime.sound.ExtScheduledSoundHeader")) : ownClass);
          }
        });          
      }
    }    
    new PrivelegedAction().establish();
  }

  /*
   * This class' native size.
   */
  public static final int kNativeSize = 106;

/**
constructor 

* 
@param data the sample data.
@param channels number of channels
@param rate sampling rate
@param bits bits per sample
@param format sample format as a four-byte value
* 
@see quicktime.util.QTPointerRef
@see quicktime.sound.SndChannel#doCommand
@see quicktime.sound.AIFFHeader

@exception QTException some error condition

*/

  public ExtScheduledSoundHeader(QTPointerRef data, 
  								 int channels, float rate, int bits, int format) throws QTException {
  	// Derives frames from the buffer size. For 4000 bytes, 2 channels and 16 bits this gives
  	// (4000/2)/(16/8) = 1000. Integer division drops leftover bytes. A channel count of 0, or bits
  	// below 8, divides by zero and throws ArithmeticException. Compression ID and packet size are
  	// set to 0.
  	this(data,channels,rate,(data.getSize()/channels)/(bits/8),
  			bits,format,0,0);
  }

/**
constructor 

* 
@param ref QTPointerRef
@param channels number of channels
@param rate sampling rate
@param frames int
@param bits bits per sample
@param format sample format as a four-byte value
@param compressionID int
@param packetSize int
* 
@see quicktime.util.QTPointerRef
@see quicktime.sound.SndChannel#doCommand
@see quicktime.sound.AIFFHeader

@exception QTException some error condition

*/
  public ExtScheduledSoundHeader(QTPointerRef ref, 
                                 int channels,
                                 float rate,
                                 int frames,
                                 int bits,
                                 int format,
                                 int compressionID,
                                 int packetSize)  throws QTException {
    super(kNativeSize,true);
    // Must run before setSampleData, because it resets ref to null.
    common_init();
    setSampleData(ref);
    setNumChannels(channels);
    setSampleRate(rate);
    setNumFrames(frames);
    setFormat(format);
    setSampleSize(bits);
    setCompressionID(compressionID);
    setPacketSize(packetSize);
  }

  /**
constructor 

* 
@param ref QTPointerRef
@param channels number of channels
@param rate sampling rate
@param frames int
@param bits bits per sample
@param format sample format as a four-byte value
@param compressionID int
@param packetSize int
@param startTime TimeRecord
@param xflags int
* 
@see quicktime.util.QTPointerRef
@see quicktime.sound.SndChannel#doCommand

@exception QTException some error condition

*/
  public ExtScheduledSoundHeader(QTPointerRef ref, 
                                 int channels,
                                 float rate,
                                 int frames,
                                 int bits,
                                 int format,
                                 int compressionID,
                                 int packetSize,
                                 TimeRecord startTime,
                                 int xflags) throws QTException {
    super(kNativeSize,true);
    // Same order as above: common_init first so that ref set by setSampleData is not cleared.
    common_init();
    setSampleData(ref);
    setNumChannels(channels);
    setSampleRate(rate);
    setNumFrames(frames);
    setFormat(format);
    setSampleSize(bits);
    setCompressionID(compressionID);
    setPacketSize(packetSize);
    setStartTime(startTime);
    setExtendedFlags(xflags);
  }

  //-- private stuff -------------------------------------------------------

  private QTPointerRef ref;
  
  /**
   * Writes the fixed values that every public constructor needs: the two bytes at 20 and 21, the
   * int 4 at 66, and this structure's own size, 106, at 94. None of these has a setter.
   */
  private void common_init() {
    ref = null;
    setByteAt(20, (byte) 0xfe);
    setByteAt(21, (byte) 0x3c);
    setIntAt(66, 0x00000004);
    setIntAt(94, kNativeSize);
  }  
  
  /**
   * Wraps an existing native header. common_init does not run, so ref stays null and getSampleData
   * returns null until setSampleData is called.
   */
  ExtScheduledSoundHeader(int id, Object owner) {
        super(id,kNativeSize,owner);
  }

//------------------------------------------------------------------------

/**
returns header's sample data

* 
@see quicktime.util.QTPointerRef

*/
  public QTPointerRef getSampleData() {
    return ref;
  }

/**
sets header's pointer data

* 
@param v QTPointerRef
* 
@see quicktime.util.QTPointerRef

*/
  public void setSampleData(QTPointerRef v) {
    // Holding v keeps the sample memory reachable while the header carries its ID at 0. Its size
    // goes to 102. A null v is not accepted, since getSize is called on it.
    ref = v;
    setIntAt(0, QTObject.ID(v));
    setIntAt(102, v.getSize());
  }
	
/**
returns number of channels

*/
  public int getNumChannels() {
    return getIntAt(4);
  }
	
/**
sets number of channels

* 
@param v int

*/
  public void setNumChannels(int v) {
    setIntAt(4, v);
  }
	
/**
gets the sampling rate

* 
@see quicktime.sound.ScheduledSoundHeader#setSampleRate

*/
  public float getSampleRate() {
    // The rate is stored as unsigned 16.16 fixed point, so 44100.0 becomes 0xAC440000. Values must
    // stay below 65536.
    return QTUtils.UFix2X(getIntAt(8));
  }
	
/**
sets sampling rate

* 
@param v float
* 
@see quicktime.sound.ScheduledSoundHeader#getSampleRate

*/
  public void setSampleRate(float v) {
    setIntAt(8, QTUtils.X2UFix(v));
  }	
	
/**
return a sound header's frames

*/
  public int getNumFrames() {
    return getIntAt(22);
  }

/**
sets a sound header's frames

* 
@param v int

*/
  public void setNumFrames(int v) {
    setIntAt(22, v);
  }

/**
gets format displayed as a four-byte integer

*/
  public int getFormat() {
    return getIntAt(40);
  }
	
/**
sets sound header's format

* 
@param v int

*/
  public void setFormat(int v) {
    setIntAt(40, v);
  }

/**
sets sample size

*/
  public void setSampleSize(int v) {
    // Stored as 16 bits. getSampleSize sign-extends, as do getCompressionID and getPacketSize, so
    // values above 32767 read back negative.
    setShortAt(62, (short) v);
  }
	
/**
returns sample size

*/
  public int getSampleSize() {
    return getShortAt(62);
  }
	
/**
returns the compression id

*/
  public int getCompressionID() {
    return getShortAt(56);
  }
	
/**
sets the compression id

* 
@param v int

*/
  public void setCompressionID(int v) {
    setShortAt(56, (short) v);
  }
	
/**
get packet size

*/
  public int getPacketSize() {
    return getShortAt(58);
  }
	
/**
set packet size

* 
@param v int

*/
  public void setPacketSize(int v) {
    setShortAt(58, (short) v);
  }
  
/**
Gives the initial playback start time. 

*/
  public TimeRecord getStartTime() throws quicktime.QTException {
    // Reads back only the int at 86 and the 64-bit value at 78, out of the 16 bytes that
    // setStartTime copies.
    return new TimeRecord(getIntAt(86),getLongAt(78));
  }
  
/**
Sets the initial playback start time. 

* 
@param newtime TimeRecord

*/
  public void setStartTime(TimeRecord newtime) {
    // Raw native copy from the TimeRecord's memory into offsets 78 through 93. It ends just before
    // the size field at 94.
    BlockMove(QTObject.ID(newtime),_ID()+78,16);
  }

/**
Gives flags extending sound and sample description. 

*/
  public int getExtendedFlags() {
    return getIntAt(98);
  }
  
/**
Sets flags extending sound and sample description. 

* 
@param newflags int

*/
  public void setExtendedFlags(int newflags) {
    setIntAt(98, newflags);
  }
  
  public String toString() {
    return getClass().getName() + "["
      + "data:" + ref
      + ",numChannels:" + getNumChannels()
      + ",sampleRate:" + getSampleRate()
      + ",sampleSize:" + getSampleSize()
      + ",sampleFormat:" + QTUtils.fromOSType(getFormat())
      + ",compressionID:" + getCompressionID()
      + "]";
  }

  // *************************************************************************
  // * Native methods
  // *************************************************************************

  private static native void BlockMove(int src, int dest, int size);
  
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
