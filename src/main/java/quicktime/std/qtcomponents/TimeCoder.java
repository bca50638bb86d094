package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.TimeCodeMedia;
import quicktime.std.movies.media.UserData;
import quicktime.std.movies.media.VisualMediaHandler;
import quicktime.util.QTHandle;
import quicktime.util.QTHandleRef;

/**
 * A TimeCoder is a media handler that provides access to the time code
 * data of a time code media.
 * 
 * <P>This class is a subtype of {@link quicktime.std.movies.media.VisualMediaHandler VisualMediaHandler}.</P>
 */

public final class TimeCoder
  extends VisualMediaHandler
  implements QuickTimeLib
{
  private static Object linkage;
  
  static { new PrivelegedAction().establish(); }
  
  /**
   * Uses the same privileged native linking as the other classes here, caching the Class in
   * timeCoderClass.
   */
  static class PrivelegedAction {
    void establish() {
      linkage = 
        AccessController.doPrivileged( 
          new PrivilegedAction() {
            public Object run() {
              return QTNative.linkNativeMethods(timeCoderClass == 
                                                null ? 
            timeCoderClass = 
            classForName("quicktime.std.qtcomponents.TimeCoder") : 
                                                timeCoderClass);
            } } );
    } }
  
  /**
   * Obtains a TimeCoder from a TimeCodeMedia (which extends Media).
   * 
   * @param media the time code media whose media handler is returned
   */

  public static TimeCoder fromMedia(TimeCodeMedia media)
    throws StdQTException {
    
    // The error is read with a separate GetMoviesError call. That call must come straight after
    // GetMediaHandler and be checked before the handle is wrapped.
    int mH = GetMediaHandler(QTObject.ID(media));
    StdQTException.checkError(GetMoviesError());
    // The media is passed as owner of the new handler object.
    return new TimeCoder(mH, media);
  }
    
  private TimeCoder(int mHandler, Object owner) {
    super(mHandler, owner);
  }
    
  /** 
   * Returns the current time code, starting at the current time.
   * 
   * @see #getAtTime
   */

  public TimeCodeInfo getCurrent() throws QTException {
    // Builds the result through QTHandle, with this coder as the source.
    return QTHandle.fromTimeCoderCurrent(this);
  }
  
  /**
   * Equivalent to TCGetTimeCodeAtTime, returning a TimeCodeInfo
   * object.
   * 
   * @param time the time at which to get the time code
   * 
   * @see #getCurrent
   */

  public TimeCodeInfo getAtTime(int time) throws QTException {
    return QTHandle.fromTimeCoderTime(this, time);
  }
  
  /** 
   * Converts a time code to a text string.
   */

  public String timeCodeToString(TimeCodeDef def, TimeCodeTime time) 
    throws StdQTException {
    
    // The native call fills a length-prefixed string: byte 0 holds the length and the text starts
    // at byte 1. So 256 bytes hold a length byte plus up to 255 characters.
    byte[] result = new byte[256];
    StdQTException.checkError(TCTimeCodeToString(_ID(), def.getBytes(), 
                                                 time.getBytes(), result));
    return new String(result, 1, result[0]);
  }
  
  /**
   * Alternate version that converts using a frame number
   */

  public String timeCodeToString(TimeCodeDef def, int frameNumber) 
    throws StdQTException {
    
    byte[] result = new byte[256];
    // The frame number goes in a one-element array because this native overload takes an int
    // array. The array is not read back afterwards.
    int[] frameNum = new int[] { frameNumber };
    StdQTException.checkError(TCTimeCodeToString(_ID(), def.getBytes(), 
					      frameNum, result));
    
    return new String(result, 1, result[0]);
  }

  /**
   * Converts a time code and TimeCodeDef to a frame number.
   * 
   * @param timeCode A TimeCodeTime object.
   * @param def A TimeCodeDef object.
   */

  public int toFrameNumber(TimeCodeTime timeCode, TimeCodeDef def)
    throws StdQTException {
    // One-element array that receives the frame number from the native call. It is only read after
    // checkError passes.
    int[] frameNumberRet = new int[1];
    StdQTException.checkError
      (TCTimeCodeToFrameNumber(_ID(), def.getBytes(), 
			       timeCode.getBytes(), 
			       frameNumberRet));
    return (frameNumberRet[0]);
  }

  /**
   * Converts a frame number and TimeCodeDef to a time code.
   * 
   * @param frameNumber The frame number to convert.
   * @param def A TimeCodeDef object.
   */

  public TimeCodeTime toTimeCode(int frameNumber, TimeCodeDef def)
    throws StdQTException {
    // The native call writes its result into the array from timeCode.getBytes(). A non-zero result
    // throws before timeCode is returned.
    TimeCodeTime timeCode = new TimeCodeTime();
    
    StdQTException.checkError
      (TCFrameNumberToTimeCode(_ID(), frameNumber, 
			       def.getBytes(), 
			       timeCode.getBytes()));
    return (timeCode);
  }
    
  /** 
   * A utility function that returns the source produced by a
   * time code source.  Equivalent to TCGetSourceRef.
   * 
   * @see #setSourceRef
   */

  public QTHandle getSourceRef(TimeCodeDescription d) throws QTException {
    return QTHandle.fromTimeCoderSource(this, d);
  }
  
  /** 
   * A utility function that returns time code source as a UserData object
   * 
   * @see #setUserDataSourceRef
   */

  public UserData getUserDataSourceRef(TimeCodeDescription d) 
    throws QTException {
    return UserData.fromTimeCoderSource(this, d);
  }
  
  /** 
   * Set the time code source locator for the time code sample 
   * referred to by the specified time code sample description.
   * 
   * @param description A TimeCodeDescription object.
   * @param sourceRef A QTHandleRef object.
   */

  public void setSourceRef(TimeCodeDescription description, 
                           QTHandleRef sourceRef)
    throws StdQTException {
    // Passes only the IDs of the description and of the handle.
    StdQTException.checkError
      (TCSetSourceRef(_ID(), QTObject.ID(description), QTObject.ID(sourceRef)));
  }
  
  /** 
   * Set the time code source as a UserData object locator for the 
   * time code sample referred to by the specified time code sample 
   * description.
   * 
   * @param description A TimeCodeDescription object.
   * @param sourceData A UserData object.
   */
  
  public void setUserDataSourceRef(TimeCodeDescription description, 
                                   UserData sourceData)
    throws StdQTException {
    // Uses the same native TCSetSourceRef as setSourceRef. A UserData is passed by its ID, just
    // like a handle.
    StdQTException.checkError(
      TCSetSourceRef(_ID(), QTObject.ID(description), QTObject.ID(sourceData)));
  }
  
  /**
   * Sets the flags to indicate specific features of the 
   * TimeCoder that are desired or supported.
   * 
   * @param flags Used to specify what features of the TimeCoder are desired or supported.
   * @param flagsMask Used to specify which of the feature flags are valid.
   */

  public void setFlags(int flags, int flagsMask)
    throws StdQTException {
    StdQTException.checkError(TCSetTimeCodeFlags(_ID(),
                                                 flags, flagsMask));
  }

  /**
   * Gets the flags describing the desired and supported features of a 
   * TimeCoder.
   */
  
  public int getFlags() throws StdQTException {
    // Receives the flags from the native call, read only after the error check.
    int[] flagsRef = new int[1];
    
    StdQTException.checkError(TCGetTimeCodeFlags(_ID(),flagsRef));
    return (flagsRef[0]);
  }

  /** 
   * Sets the time code display options for a time coder.
   * 
   * @param options  A TCTextOptions object.
   * @see #getDisplayOptions
   */

  public void setDisplayOptions(TCTextOptions options)
    throws StdQTException {
    StdQTException.checkError(TCSetDisplayOptions(_ID(), options.getBytes()));
  }

  /**
   * Gets the time code display options from the specified time coder. 
   *
   * @see quicktime.std.qtcomponents.TCTextOptions
   * @return A TCTextOptions object that reflects the time code display options for the time coder.
   */
  
  public TCTextOptions getDisplayOptions()
    throws StdQTException {
    // New options whose bytes are filled by TCGetDisplayOptions.
    TCTextOptions options = new TCTextOptions();
    
    StdQTException.checkError(TCGetDisplayOptions(_ID(), options.getBytes()));
    return (options);
  }

  /*
   * Native methods
   */

  private static native int GetMediaHandler(int media);
  private static native short GetMoviesError();
  /**
   * These two overloads differ only in the third argument: time code bytes or a one-element frame
   * number array.
   */
  private static native int TCTimeCodeToString(int _ID, byte[] tcdef, byte[] timecode, byte[] tcstring);
  private static native int TCTimeCodeToString(int _ID, byte[] tcdef, int[] frameNumberInOut, byte[] tcstring);
  private static native int TCTimeCodeToFrameNumber(int _ID, byte[] tcdef, byte[] timecode, int[] frameNumberRet);
  private static native int TCFrameNumberToTimeCode(int _ID, int frameNumberRet, byte[] tcdef, byte[] timecode);
  private static native int TCSetSourceRef(int _ID, int description, int sourceRef);
  private static native int TCSetTimeCodeFlags(int _ID, int flags, int flagsMask);
  private static native int TCGetTimeCodeFlags(int _ID, int[] flagsRef);
  private static native int TCSetDisplayOptions(int _ID, byte[] options);
  private static native int TCGetDisplayOptions(int _ID, byte[] options);
  static Class timeCoderClass;
  static Class classForName(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage()); } }
  
}
