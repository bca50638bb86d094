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
               return quicktime.jdirect.QTNative.linkNativeMethods((textMediaHandlerClass == null) ? (textMediaHandlerClass=classForName("quicktime.std.movies.media.TextMediaHandler")) : textMediaHandlerClass);}
           };
           linkage =  AccessController.doPrivileged(o);  
        }
    }
    new PrivelegedAction().establish();
  }
  static Class textMediaHandlerClass;
  static Class classForName(String s) { 
  try {
    // A missing class becomes NoClassDefFoundError, so a failed lookup aborts the static
    // initialiser instead of returning null.
    return Class.forName(s);} catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());
  }
}


TextMediaHandler(int mediaHandler, Object owner)
{
    super(mediaHandler, owner);
}

public int addTextSample(QTPointerRef textPtr, int displayFlags, int justification, int backgroundColor, QDColor textColor, QDColor backcolor, int textFace, QDRect textBox, int displayFlag, int scrollDelay, int hiliteStart, int hiliteEnd, QDColor rgbHiliteColor, int duration)
        throws StdQTException
{
    int ai[] = new int[1];
    int i = 0;
    int[] p1 = new int[1];
    int[] p2 = new int[1];
    int l;
    // The lock is held across saving the graphics world, switching to scratch, the native call and
    // the restore, so no other thread using the same lock can change the current graphics world in
    // between.
    synchronized (QTNative.globalsLock)
    {
        // on OS types 1 and 4 the current graphics world is saved and restored around the call
        if (QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4))
            GetGWorld(p1, p2);
        SetGWorld(ID(QDGraphics.scratch), 0);
        // Flags, justification, colour index, face and hilite bounds are narrowed to 16 bits, so
        // values outside the short range wrap. Null colours are passed on as null, but textPtr and
        // textBox must not be null.
        l = TextMediaAddTextSample(_ID(), ID(textPtr), textPtr.getSize(), (short)displayFlags, (short)justification, (short)backgroundColor, textColor != null ? textColor.getRGBColor() : null, backcolor != null ? backcolor.getRGBColor() : null, (short)textFace, textBox.getRect(), displayFlag, scrollDelay, (short)hiliteStart, (short)hiliteEnd, rgbHiliteColor != null ? rgbHiliteColor.getRGBColor() : null, duration, ai);
        if (QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4))
            SetGWorld(p1[0], p2[0]);
    }
    // The error is checked only after the lock is released and any saved graphics world is
    // restored, so a failing call still leaves the graphics world as it was.
    StdQTException.checkError(l);
    // This is the sample time that the native call wrote out.
    return ai[0];
}

private int addHiliteSample(int hiliteStart, int hiliteEnd, QDColor rgbHiliteColor, int duration)
        throws StdQTException
{
    int ai[] = new int[1];
    int i = TextMediaAddHiliteSample(_ID(), (short)hiliteStart, (short)hiliteEnd, rgbHiliteColor != null ? rgbHiliteColor.getRGBColor() : null, duration, ai);
    StdQTException.checkError(i);
    return ai[0];
}

public FoundTextInfo findNextText(QTPointerRef theText, int textFace, int preferedSample)
        throws StdQTException
{
    int ai[] = new int[1];
    int ai1[] = new int[1];
    int ai2[] = new int[1];
	
    int i = TextMediaFindNextText(_ID(), quicktime.QTObject.ID(theText), theText.getSize(), (short)textFace, preferedSample, ai, ai1, ai2);
    StdQTException.checkError(i);
    // The results are the found time, the found duration and the text offset, in the native call's
    // output order.
    return new FoundTextInfo(ai[0], ai1[0], ai2[0]);
}

public void hiliteTextSample(int mediaTime, int hiliteStart, int hiliteEnd, quicktime.qd.QDColor rgbHiliteColor) 
	throws StdQTException {
	int i = TextMediaHiliteTextSample 
		(_ID(), mediaTime, (short)hiliteStart, (short)hiliteEnd, 
		 rgbHiliteColor != null ? rgbHiliteColor.getRGBColor() : null);
	StdQTException.checkError(i);
}

public void setDropShadowOffset(QDPoint offset) 
	throws StdQTException {
	int val[] = new int[1];
	// The point is packed into the single int slot that the native setter reads.
	val[0] = offset.getPoint();
	// 'drpo' selector
	int i = 
		TextMediaSetTextSampleData(_ID(), val,
					   1685221487);
	StdQTException.checkError(i);
}

public void setDropShadowTranslucency(int translucency) 
	throws StdQTException {
	int val[] = new int[1];
	val[0] = translucency;
	// 'drpt' selector
	int i = 
		TextMediaSetTextSampleData(_ID(), val,
					1685221492);
	StdQTException.checkError(i);
}


private static native void GetGWorld (int[] i, int[] j);
private static native void SetGWorld (int i, int j);



private static native int TextMediaAddTextSample (int i, int i1, int j,
         short     displayflags, short justification, short bgColor,
         byte[]   TextColor, byte[] backColor,
         short     textFace, byte[] rect, int d, int rate,
         short    hiModeStart, short hiModeEnd,
         byte[] hiHliteColor, int hiliteTime, int[] sampleTime);

private static native int TextMediaAddHiliteSample (int i, short HiSelStart,
         short hiSelEnd, byte[] theColor, int duration, int[] hiliteID);

private static native int TextMediaFindNextText (int i, int i1, int j,
          short findFlags, int inTime, int[] foundTime, int[] foundDuration,
	  int[] offset);

private static native int TextMediaHiliteTextSample
	(int i, int j, short start, short end, byte[] rgb);

private static native int TextMediaSetTextSampleData
	(int i, int val[], int which);
}
