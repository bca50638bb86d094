/*
 * Wraps a native text media handler. It adds text and hilite samples, searches for text, hilites a
 * range of a sample and sets drop-shadow data. Each method passes the handle from _ID() and
 * unpacked Java values to a native function, and StdQTException.checkError turns a nonzero result
 * into an exception. Values come back through one-element arrays that the natives fill. Only
 * addTextSample takes QTNative.globalsLock, because it switches the shared current graphics world
 * to the scratch world for the call.
 */
package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDColor;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.util.QTPointerRef;

public final class TextMediaHandler extends quicktime.std.movies.media.VisualMediaHandler implements quicktime.jdirect.QuickTimeLib

{
  private static Object linkage;
  static {
    class PrivelegedAction  {
       void establish() {
           PrivilegedAction o = new PrivilegedAction() {
              public Object run() {
               // The class object is looked up by name once and cached in textMediaHandlerClass;
               // later runs reuse the cached value.
               return quicktime.jdirect.QTNative.linkNativeMethods((textMediaHandlerClass == null) ? (textMediaHandlerClass=classForName("quicktime.std.movies.media.TextMediaHandler")) : textMediaHandlerClass);}
           };
           // doPrivileged runs the linking with this class's own permissions rather than those of
           // whichever caller first loads the class; the result is kept in linkage.
           linkage =  AccessController.doPrivileged(o);  
        }
    }
    new PrivelegedAction().establish();
  }
  static Class textMediaHandlerClass;
  /**
   * Converts ClassNotFoundException into NoClassDefFoundError with the same message, an unchecked
   * error that the static initializer is allowed to throw.
   */
  static Class classForName(String s) { 
  try {
    return Class.forName(s);} catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());
  }
}


TextMediaHandler(int mediaHandler, Object owner)
{
    super(mediaHandler, owner);
}

/**
 * Returns the media time that the native writes into sampleTime. textPtr and textBox must be
 * non-null, while any of the three colors may be null and is then passed as null. The short
 * parameters are cut to 16 bits, so a displayFlags of 70000 arrives as 4464.
 */
public int addTextSample(QTPointerRef textPtr, int displayFlags, int justification, int backgroundColor, QDColor textColor, QDColor backcolor, int textFace, QDRect textBox, int displayFlag, int scrollDelay, int hiliteStart, int hiliteEnd, QDColor rgbHiliteColor, int duration)
        throws StdQTException
{
    int sampleTime[] = new int[1];
    int[] savedPort = new int[1];
    int[] savedDevice = new int[1];
    int err;
    // The lock keeps other threads from changing the current graphics world between the switch to
    // scratch and the restore below.
    synchronized (QTNative.globalsLock)
    {
        // on OS types 1 and 4 the current graphics world is saved and restored around the call
        if (QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4))
            GetGWorld(savedPort, savedDevice);
        // The scratch world is made current on every OS; on OS types other than 1 and 4 it stays
        // current after the call, because no restore happens there.
        SetGWorld(ID(QDGraphics.scratch), 0);
        err = TextMediaAddTextSample(_ID(), ID(textPtr), textPtr.getSize(), (short)displayFlags, (short)justification, (short)backgroundColor, textColor != null ? textColor.getRGBColor() : null, backcolor != null ? backcolor.getRGBColor() : null, (short)textFace, textBox.getRect(), displayFlag, scrollDelay, (short)hiliteStart, (short)hiliteEnd, rgbHiliteColor != null ? rgbHiliteColor.getRGBColor() : null, duration, sampleTime);
        if (QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4))
            SetGWorld(savedPort[0], savedDevice[0]);
    }
    // The error is checked only after the lock is released and any saved world is restored, so a
    // failed add still leaves the graphics world restored.
    StdQTException.checkError(err);
    return sampleTime[0];
}

/**
 * Adds a hilite-only sample and returns the ID the native writes into hiliteID; a null color is
 * passed as null and the shorts are cut to 16 bits.
 */
private int addHiliteSample(int hiliteStart, int hiliteEnd, QDColor rgbHiliteColor, int duration)
        throws StdQTException
{
    int hiliteID[] = new int[1];
    int err = TextMediaAddHiliteSample(_ID(), (short)hiliteStart, (short)hiliteEnd, rgbHiliteColor != null ? rgbHiliteColor.getRGBColor() : null, duration, hiliteID);
    StdQTException.checkError(err);
    return hiliteID[0];
}

/**
 * Searches for the bytes of theText, passing textFace as the native's find flags and
 * preferedSample as its start time; the found time, duration and offset come back in three
 * one-element arrays and are packed into a FoundTextInfo.
 */
public FoundTextInfo findNextText(QTPointerRef theText, int textFace, int preferedSample)
        throws StdQTException
{
    int foundTime[] = new int[1];
    int foundDuration[] = new int[1];
    int offset[] = new int[1];
	
    int err = TextMediaFindNextText(_ID(), quicktime.QTObject.ID(theText), theText.getSize(), (short)textFace, preferedSample, foundTime, foundDuration, offset);
    StdQTException.checkError(err);
    return new FoundTextInfo(foundTime[0], foundDuration[0], offset[0]);
}

public void hiliteTextSample(int mediaTime, int hiliteStart, int hiliteEnd, quicktime.qd.QDColor rgbHiliteColor) 
	throws StdQTException {
	// mediaTime picks the sample; a null color is passed through as null.
	int err = TextMediaHiliteTextSample 
		(_ID(), mediaTime, (short)hiliteStart, (short)hiliteEnd, 
		 rgbHiliteColor != null ? rgbHiliteColor.getRGBColor() : null);
	StdQTException.checkError(err);
}

public void setDropShadowOffset(QDPoint offset) 
	throws StdQTException {
	int val[] = new int[1];
	// The point is packed into one int by getPoint and wrapped in an array because the native
	// takes int[]; offset must be non-null.
	val[0] = offset.getPoint();
	// 'drpo' selector
	int err = 
		TextMediaSetTextSampleData(_ID(), val,
					   1685221487);
	StdQTException.checkError(err);
}

public void setDropShadowTranslucency(int translucency) 
	throws StdQTException {
	int val[] = new int[1];
	// The value is sent unchanged, with no range check on the Java side.
	val[0] = translucency;
	// 'drpt' selector
	int err = 
		TextMediaSetTextSampleData(_ID(), val,
					1685221492);
	StdQTException.checkError(err);
}


private static native void GetGWorld (int[] port, int[] device);
private static native void SetGWorld (int port, int device);



private static native int TextMediaAddTextSample (int mh, int text, int size,
         short     displayflags, short justification, short bgColor,
         byte[]   textColor, byte[] backColor,
         short     textFace, byte[] rect, int displayFlag, int scrollDelay,
         short    hiModeStart, short hiModeEnd,
         byte[] hiHliteColor, int hiliteTime, int[] sampleTime);

private static native int TextMediaAddHiliteSample (int mh, short hiSelStart,
         short hiSelEnd, byte[] theColor, int duration, int[] hiliteID);

private static native int TextMediaFindNextText (int mh, int text, int size,
          short findFlags, int inTime, int[] foundTime, int[] foundDuration,
	  int[] offset);

private static native int TextMediaHiliteTextSample
	(int mh, int mediaTime, short start, short end, byte[] rgb);

/**
 * Sends val to the sample-data setting chosen by the which selector and returns the native error
 * code.
 */
private static native int TextMediaSetTextSampleData
	(int mh, int val[], int which);
}
