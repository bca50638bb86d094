package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.ColorTable;
import quicktime.qd.QDException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.util.ByteEncodedImage;
import quicktime.util.EncodedImage;
import quicktime.util.IntEncodedImage;
import quicktime.util.RawEncodedImage;

/** Class to manage a compression sequence.
*/

public final class CSequence extends CDSequence implements QuickTimeLib
{
  private static Object linkage;

  /**
   * These are shared by every sequence and are only read or written while holding
   * QTNative.globalsLock.
   */
  private static final int[] savedPort    = new int[] { 0 };
  private static final int[] savedDevice  = new int[] { 0 };
  /**
   * This carries the description from begin to the constructor, because begin runs before super
   * and cannot reach instance fields. begin sets it and the constructor clears it straight after
   * super returns; each thread has its own.
   */
  private static final ThreadLocal csImageDescription = new ThreadLocal();

  static Class csSequenceClass;

  static {
        class PrivelegedAction {
	      void establish() {
	        linkage = AccessController.doPrivileged(new PrivilegedAction() {
		    public Object run() {
		      // The Class is looked up by name on first use and kept in csSequenceClass.
		      return QTNative.linkNativeMethods(csSequenceClass == null ? (csSequenceClass = classForName("quicktime.std.image.CSequence")) : csSequenceClass);
		    }
		  });
	    }
	  }
	  new PrivelegedAction().establish();  
  }

  /** Create a new compression sequence with default options.
   @param port The port the compression sequence will be tied to (where image source data resides).
   @param srcRect The rectangle of the source image.
   @param imageDepth The image depth.
   @param c The codec to use.
   @param spatialQuality The spatial quality of the compressed frames.
   @param temporalQuality The temporal quality of the compressed frames.
   @param keyFrameRate The frequency with which key frames will be stored.
   @param dataRate Passed on as the last short parameter of CompressSequenceBegin.
  */
  public CSequence(QDGraphics port, QDRect srcRect, int imageDepth, CodecComponent c, int spatialQuality, 
		   int temporalQuality, int keyFrameRate, int dataRate) throws QTException 
  {
    // This uses flags 0 and no color table.
    this(port, srcRect, 0, imageDepth, c, spatialQuality, temporalQuality, keyFrameRate, null, dataRate);
  }
  
  /** Create a new compression sequence.
   @param port The port the compression sequence will be tied to (where image source data resides).
   @param srcRect The rectangle of the source image.
   @param flags Fine tuning flags.
   @param imageDepth The image depth.
   @param c The codec to use.
   @param spatialQuality The spatial quality of the compressed frames.
   @param temporalQuality The temporal quality of the compressed frames.
   @param keyFrameRate The frequency with which key frames will be stored.
   @param colorTable The colors in the image.
   @param dataRate Passed on as the last short parameter of CompressSequenceBegin.
  */
  public CSequence(QDGraphics port, QDRect srcRect, int flags, int imageDepth, CodecComponent c, int spatialQuality, 
		   int temporalQuality, int keyFrameRate, ColorTable colorTable, int dataRate) throws QTException 
  {
    // begin must run as the argument to super, because super needs the native id the sequence is
    // created with.
    super(begin(port, srcRect, flags, imageDepth, c, spatialQuality, temporalQuality, keyFrameRate, colorTable, dataRate), port);
    // Each thread hands its own description over; clearing it stops it from holding a reference.
    mImageDescription = (ImageDescription) csImageDescription.get();
    csImageDescription.set(null);
  }

  private static int begin(QDGraphics port, QDRect srcRect, int flags, int imageDepth, CodecComponent c, 
			  int spatialQuality, int temporalQuality, int keyFrameRate, ColorTable colorTable, int dataRate) throws QTException 
  {
    short result;
    int[] id = new int[] { 0 };
    
    // A null port or rectangle fails with -50 before the current graphics world is touched.
    if ((port == null) || (srcRect == null))
      throw new QTException(-50);

    // The lock serialises the switch of the current graphics world together with the shared
    // savedPort and savedDevice arrays. Nested use from another thread would overwrite the saved
    // values.
    synchronized(QTNative.globalsLock) {
	// The previous world is saved only when isCurrentOS(1) or isCurrentOS(4) holds. The restore
	// below tests the same condition, so save and restore always pair up.
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    GetGWorld(savedPort, savedDevice);
	// The source port must be current during the native call. The device is passed as 0.
	SetGWorld(ID(port), 0);
	
	// This is an empty description with id 0, and the native begin call fills it in.
	csImageDescription.set(new ImageDescription(0));
	result = CompressSequenceBegin(id, ID(port.getPixMap()), 0, 
				       srcRect.getRect(), null, (short)flags,
				       imageDepth, ID(c), spatialQuality, temporalQuality, keyFrameRate, ID(colorTable), 
				       (short)dataRate, ID((ImageDescription) csImageDescription.get()));
	
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    SetGWorld(savedPort[0], savedDevice[0]);
    }

    // The error is checked only after the previous world has been restored, so a failing call
    // still leaves the graphics state as it found it.
    StdQTException.checkError(result);
    
    return(id[0]);
  }
  
  private void setFlushProc(Object t, int size) 
  {
  }

  /** Compress a frame, dispatching on the kind of encoded image given.
   @param gWorld The GWorld to get compression data from.
   @param rect The rectangle of the source to compress.
   @param flags Fine tuning flags.
   @param outputFrame The data passed to CompressSequenceFrame.
  */
  public CompressedFrameInfo compressFrame(QDGraphics gWorld, QDRect rect, int flags, EncodedImage outputFrame) throws StdQTException, QDException
  {
    // A null outputFrame fails every instanceof test and ends in -50, as does any other
    // EncodedImage type.
    if (outputFrame instanceof RawEncodedImage)
      return compressFrame(gWorld, rect, flags, (RawEncodedImage)outputFrame);
    else
      if (outputFrame instanceof IntEncodedImage)
          return compressFrame(gWorld, rect, flags, (IntEncodedImage)outputFrame);
      else
	if (outputFrame instanceof ByteEncodedImage)
          return compressFrame(gWorld, rect, flags, (ByteEncodedImage)outputFrame);
	else
          throw new StdQTException(-50);
  }
  
  /** Compress a frame.
	@param gWorld The GWorld to get compression data from.
	@param rect The rectangle of the source to compress.
	@param flags Fine tuning flags.
	@param outputFrame The data to pass to CompressSequenceFrame.
   */
  public CompressedFrameInfo compressFrame(QDGraphics gWorld, QDRect rect, int flags, IntEncodedImage outputFrame) throws StdQTException
  {
    short result;
    final int[] frameNumber = new int[] { 0 };
    final byte[] similarity = new byte[] { 0 };
    // dataSize is always passed as 0.
    int dataSize = 0;
    
    if ((gWorld == null) || (rect == null))
      throw new StdQTException(-50);
    
    // The same save, switch and restore protocol as in begin is used here.
    synchronized(QTNative.globalsLock) {
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    GetGWorld(savedPort, savedDevice);
	SetGWorld(ID(gWorld), 0);
	
	// The int array itself is handed to the native call as the output buffer.
	result = CompressSequenceFrame(_ID(), ID(gWorld.getPixMap()),
				       rect.getRect(), (short)flags,
				       outputFrame.getInts(), frameNumber, similarity, dataSize);
	
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    SetGWorld(savedPort[0], savedDevice[0]);
    }

    StdQTException.checkError(result);

  // frameNumber and similarity hold what the native call wrote, or their initial 0 if it wrote
  // nothing.
  return(new CompressedFrameInfo(frameNumber[0], similarity[0]));
  }
  
  /** Compress a frame.
   @param gWorld The GWorld to get compression data from.
   @param rect The rectangle of the source to compress.
   @param flags Fine tuning flags.
   @param outputFrame The data to pass to CompressSequenceFrame.
  */
  public CompressedFrameInfo compressFrame(QDGraphics gWorld, QDRect rect, int flags, ByteEncodedImage outputFrame) throws StdQTException
  {
    short result;
    final int[] frameNumber = new int[] { 0 };
    final byte[] similarity = new byte[] {0};
    int dataSize = 0;
    
    if ((gWorld == null) || (rect == null))
      throw new StdQTException(-50);
    
    synchronized(QTNative.globalsLock) {
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    GetGWorld(savedPort, savedDevice);
	SetGWorld(ID(gWorld), 0);
	
	// The byte array itself is handed to the native call as the output buffer.
	result = CompressSequenceFrame(_ID(), ID(gWorld.getPixMap()),
				       rect.getRect(), (short)flags,
				       outputFrame.getBytes(), frameNumber, similarity, dataSize);
	
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    SetGWorld(savedPort[0], savedDevice[0]);
    }
    
    StdQTException.checkError(result);
    
    return(new CompressedFrameInfo(frameNumber[0], similarity[0]));
  }
  
  /** Compress a frame.
   @param gWorld The GWorld to get compression data from.
   @param rect The rectangle of the source to compress.
   @param flags Fine tuning flags.
   @param outputFrame The data to pass to CompressSequenceFrame.
  */
  public CompressedFrameInfo compressFrame(QDGraphics gWorld, QDRect rect, int flags, RawEncodedImage outputFrame) throws StdQTException
  {
    short result;
    final int[] frameNumber = new int[] { 0 };
    final byte[] similarity = new byte[] { 0 };
    int dataSize = 0;
    
    if ((gWorld == null) || (rect == null))
      throw new StdQTException(-50);

    synchronized(QTNative.globalsLock) {
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    GetGWorld(savedPort, savedDevice);
	SetGWorld(ID(gWorld), 0);
	
	// The raw image is passed by its native id, using the int-handle overload, rather than by its
	// array contents.
	result = CompressSequenceFrame(_ID(), ID(gWorld.getPixMap()), rect.getRect(), (short)flags,
				       ID(outputFrame), frameNumber, similarity, dataSize);
	
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    SetGWorld(savedPort[0], savedDevice[0]);
    }
    
    StdQTException.checkError(result);
    
    return(new CompressedFrameInfo(frameNumber[0], similarity[0]));
  }
  
  /** Get the largest size possible that the compressor might need for the given image.
  */
  public int getMaxCompressionSize(QDGraphics gWorld) throws StdQTException
  {
    short result;
    final int[] bytesPtr = new int[] { 0 };

    if (gWorld == null) throw new StdQTException(-50);

    synchronized(QTNative.globalsLock) {
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    GetGWorld(savedPort, savedDevice);
	SetGWorld(ID(gWorld), 0);
	
	// The maximum size depends on the pixel map of the given world, so that world is made current
	// first.
	result = GetCSequenceMaxCompressionSize(_ID(), ID(gWorld.getPixMap()), bytesPtr);
	
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    SetGWorld(savedPort[0], savedDevice[0]);
    }
    
    StdQTException.checkError(result);
    
    return(bytesPtr[0]);
  }
  
  /** Set the quality that the compressor should perform at.
   */
  public void setQuality(int spatialQuality, int temporalQuality) throws StdQTException
  {
    StdQTException.checkError(SetCSequenceQuality(_ID(), spatialQuality, temporalQuality));
  }
  
  /** Set the key frame rate.
   */
  public void setKeyFrameRate(int keyFrameRate) throws StdQTException
  {
    StdQTException.checkError(SetCSequenceKeyFrameRate(_ID(), keyFrameRate));
  }

  /** Query the key frame rate.
   */
  public int getKeyFrameRate() throws StdQTException
  {
    final int[] keyFrameRate = new int[] { 0 };
    
    StdQTException.checkError(GetCSequenceKeyFrameRate(_ID(), keyFrameRate));
    return(keyFrameRate[0]);
  }
  
  /** Set the frame number of the sequence.
   @param frameNumber The frame number to set.
  */
  public void setFrameNumber(int frameNumber) throws StdQTException
  {
    StdQTException.checkError(SetCSequenceFrameNumber(_ID(), frameNumber));
  }

  /** Get the frame number of the sequence.
   @return The current frame number.
  */
  public int getFrameNumber() throws StdQTException
  {
    final int[] frameNumber = new int[] { 0 };
    
    StdQTException.checkError(GetCSequenceFrameNumber(_ID(), frameNumber));
    return(frameNumber[0]);
  }

  /** Set the buffer that holds the previous frame.
   @param pm The buffer graphics.
   @param rect A bound rectangle, may be null.
  */
  public void setPrev(QDGraphics pm, QDRect rect) throws StdQTException
  {
    short result;

    if (pm == null) throw new StdQTException(-50);
    
    synchronized(QTNative.globalsLock) {
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    GetGWorld(savedPort, savedDevice);
	SetGWorld(ID(pm), 0);
	
	// A null rect is allowed and is passed through as a null region.
	result = SetCSequencePrev(_ID(), ID(pm.getPixMap()), (rect != null) ? rect.getRect() : null);
	
	if (QTSession.isCurrentOS(1)
	    || QTSession.isCurrentOS(4))
	    SetGWorld(savedPort[0], savedDevice[0]);
    }

    StdQTException.checkError(result);
  }

  /** Return the buffer holding the previous frame.
  */
  public QDGraphics prevBuffer() throws StdQTException
  {
    return(QDGraphics.fromCSequence(this));
  }

  /** Set the data rate parameters of the sequence.
   @param params A DataRateParams instance.
  */ 
  public void setDataRateParams(DataRateParams params) throws StdQTException
  {
    // The native call reads the byte form of params.
    StdQTException.checkError(SetCSequenceDataRateParams(_ID(), params.getBytes()));
  }
  
  /** Get the data rate parameters of the sequence.
  */ 
  public DataRateParams getDataRateParams() throws StdQTException
  {
    DataRateParams params = new DataRateParams();
    
    // The native call writes into the array returned by getBytes, and that array is what the
    // returned params holds.
    StdQTException.checkError(GetCSequenceDataRateParams(_ID(), params.getBytes()));
    
    return(params);
  }
  
  /** Set the preferred packet size for the compressor.
  @param packetSize A valid packet size.
  */
  public void setPreferredPacketSize(int packetSize) throws StdQTException
  {
    StdQTException.checkError(SetCSequencePreferredPacketSize(_ID(), packetSize));
  }

  /**
   * The prototypes are linked by name in the static initializer, so names and parameter types must
   * match the native entry points.
   */
  private static native short CompressSequenceBegin(int[] id, int srcPixmap, int transform, byte[] srcRect, byte[] maskRgn, short depth, int compressType,
						    int codec, int spatialQuality, int temporalQuality, int maxKeyFrame, int colorTable, short flags, int desc);
  
  /**
   * These three overloads differ only in the output form: a byte array, a native handle id, or an
   * int array.
   */
  private static native short CompressSequenceFrame(int seq, int srcPixmap, byte[] srcRect, short flags, byte[] data, int[] frameNumber, byte[] similarity, int dataSize);
  private static native short CompressSequenceFrame(int seq, int srcPixmap, byte[] srcRect, short flags, int handle, int[] frameNumber, byte[] similarity, int dataSize);
  private static native short CompressSequenceFrame(int seq, int srcPixmap, byte[] srcRect, short flags, int[] data, int[] frameNumber, byte[] similarity, int dataSize);

  private static native short GetCSequenceMaxCompressionSize(int seq, int srcPixmap, int[] size);
  private static native short SetCSequenceQuality(int seq, int spatialQuality, int temporalQuality);
  private static native short SetCSequenceKeyFrameRate(int seq, int keyFrameRate);
  private static native short GetCSequenceKeyFrameRate(int seq, int[] keyFrameRate);
  private static native short SetCSequenceFrameNumber(int seq, int frameNumber);
  private static native short GetCSequenceFrameNumber(int seq, int[] frameNumber);
  private static native short SetCSequencePrev(int seq, int prevPMap, byte[] prevRegion);
  private static native short SetCSequenceDataRateParams(int seq, byte[] drw);
  private static native short GetCSequenceDataRateParams(int seq, byte[] drw);
  private static native short SetCSequencePreferredPacketSize(int seq, int packetSize);
  
  /**
   * These switch and query the current graphics world around native calls that depend on it.
   */
  private static native void SetGWorld(int gWorld, int aDevice);
  private static native void GetGWorld(int[] gWorld, int[] aDevice);
  
  static Class classForName(String className) {
      try {
	  return Class.forName(className);
      } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
      }
  } 
}
