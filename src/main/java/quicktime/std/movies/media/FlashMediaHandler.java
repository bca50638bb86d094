package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;
import quicktime.util.StringHandle;

public final class FlashMediaHandler extends VisualMediaHandler implements QuickTimeLib {
  static Class flashMediaHandlerClass;
  private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
      return QTNative.linkNativeMethods((flashMediaHandlerClass == null
                                         ? (flashMediaHandlerClass =
                                            classForName("quicktime.std.movies.media.FlashMediaHandler"))
                                         : flashMediaHandlerClass));
    }
  });
  FlashMediaHandler(int id, Object owner) {
    super(id, owner);
  }

  /**
   * Set pan offset.
   * @param left  horizontal pan offset
   * @param top   vertical pan offset
   */
  public void setPan(short left, short top) throws StdQTException {
    StdQTException.checkError(FlashMediaSetPan(_ID(), left, top));
  }

  /**
   * Set zoom level.
   * @param zoom  zoom factor
   */
  public void setZoom(short zoom) throws StdQTException {
    StdQTException.checkError(FlashMediaSetZoom(_ID(), zoom));
  }

  /**
   * Set zoom rectangle.
   * @param rMinX the left edge of the zoom rectangle
   * @param rMinY the top edge of the zoom rectangle
   * @param rMaxX the right edge of the zoom rectangle
   * @param rMaxY the bottom edge of the zoom rectangle
   */
  public void setZoomRect(int rMinX, int rMinY, int rMaxX, int rMaxY) throws StdQTException {
    StdQTException.checkError(FlashMediaSetZoomRect(_ID(), rMinX, rMinY, rMaxX, rMaxY));
  }

  /**
   * Get the bounds for a reference constant.
   * @param refCon the reference constant
   * @return a QDRect object specifying the bounds.
   */
  public QDRect getRefConBounds(int refCon) throws StdQTException {
    // Each edge comes back in its own one-element array.
    int[] l = {0}, t = {0}, r = {0}, b = {0};
    StdQTException.checkError(FlashMediaGetRefConBounds(_ID(), refCon, l, t, r, b));
    // Converts edges to origin plus size: left 10, right 110 gives width 100.
    return new QDRect(l[0], t[0], r[0]-l[0], b[0]-t[0]);
  }

  /**
   * Takes a reference constant and returns the unique ID associated with that constant.
   */
  public int getRefConID(int refCon) throws StdQTException {
    int[] refConID = {0};
    StdQTException.checkError(FlashMediaGetRefConID(_ID(), refCon, refConID));
    return refConID[0];
  }

  /**
   * Convert object ID to ref con.
   * @param id the object ID to convert
   * @return the reference constant for the ID
   */

  public int idToRefCon(int id) throws StdQTException {
    int[] refCon = {0};
    StdQTException.checkError(FlashMediaIDToRefCon(_ID(), id, refCon));
    return refCon[0];
  }

  /**
   * Get the displayed frame #.
   * @return the current frame number of the Macromedia Flash movie
   */
  public int getDisplayedFrameNumber() throws StdQTException {
    int[] frame = {0};
    StdQTException.checkError(FlashMediaGetDisplayedFrameNumber(_ID(), frame));
    return frame[0];
  }

  /**
   * Convert the frame number to the corresponding media time.
   * @param  frameNumber the frame number to convert
   * @return the time
   */
  public int frameNumberToMovieTime(int frameNumber) throws StdQTException {
    int[] time = {0};
    StdQTException.checkError(FlashMediaFrameNumberToMovieTime(_ID(), frameNumber, time));
    return time[0];
  }

  /**
   * Convert the frame label to a media time.
   * @param theLabel pointer to the frame label
   * @return the time
   */
  public int frameLabelToMovieTime(QTPointerRef theLabel) throws StdQTException {
    int[] time = {0};
    // Passes the label's native pointer ID, not its contents.
    StdQTException.checkError(FlashMediaFrameLabelToMovieTime(_ID(), QTObject.ID(theLabel), time));
    return time[0];
  }

  /**
   * Get a flash variable.
   * @param targetPath the target object path for the variable
   * @param variablePath the path to the variable
   * @return the value, or null if it could not be converted
   */
  public String getFlashVariable(String targetPath, String variablePath) throws StdQTException {
    int[] hdl = {0};
    // Both paths are sent as C strings. The value comes back as a handle ID in hdl[0].
    StdQTException.checkError(FlashMediaGetFlashVariable(_ID(), QTUtils.String2CString(targetPath),
                                           QTUtils.String2CString(variablePath), hdl));
    // This handler is the owner of the returned string handle.
    MyStringHandle sh = new MyStringHandle(this, hdl[0], this);
    try {
      // A conversion failure prints the stack trace and returns null; only a native error throws.
      return sh.toJavaString();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Get the SWF specification version number.<br>
   * If there was an error determining the version number, then the method throws a StdQTException.
   */
  public String getSupportedSwfVersion() throws StdQTException {
    // The buffer holds one byte, so the version is its decimal text: a byte of 6 gives "6".
    byte[] version = {0};
    StdQTException.checkError(FlashMediaGetSupportedSwfVersion(_ID(), version));
    if (version.length == 1) {
      return new Byte(version[0]).toString();
    }
  else {
    return QTUtils.CString2String(version, 0);
  }
}

  /**
   * Set a flash variable.
   * Stores the value in the variable at the given path of the object identified by the target path.
   */
  public void setFlashVariable(String targetPath, String variablePath, String value, boolean fireEvent) throws StdQTException {
    StdQTException.checkError(FlashMediaSetFlashVariable(_ID(), QTUtils.String2CString(targetPath),
                                           QTUtils.String2CString(variablePath), QTUtils.String2CString(value),
                                           (byte)(fireEvent?1:0)));
  }

  private static native int FlashMediaSetPan(int mh, short x, short y);
  private static native int FlashMediaSetZoom(int mh, short factor);
  private static native int FlashMediaSetZoomRect(int mh, int left, int top, int right, int bottom);
  private static native int FlashMediaGetRefConBounds(int mh, int refCon, int[] l, int[] t, int[] r, int[] b);
  private static native int FlashMediaGetRefConID(int h, int refCon, int[] out);
  private static native int FlashMediaIDToRefCon(int h, int id, int[] refCon);
  private static native int FlashMediaGetDisplayedFrameNumber(int h, int[] frame);
  private static native int FlashMediaFrameNumberToMovieTime(int h, int frameNumber, int[] time);
  private static native int FlashMediaFrameLabelToMovieTime(int h, int lh, int[] time);
  private static native int FlashMediaGetFlashVariable(int h, byte[] targetPath, byte[] varPath, int[] hdl);
  private static native int FlashMediaSetFlashVariable(int h, byte[] targetPath, byte[] varPath, byte[] value, byte fireEvent);
  private static native int FlashMediaGetSupportedSwfVersion(int h, byte[] out);
  /**
   * Keeps a reference to the media handler that produced the string.
   */
  static class MyStringHandle extends StringHandle {
    private final FlashMediaHandler mediaHandler;
    protected MyStringHandle(FlashMediaHandler mediaHandler, int id, Object owner) {
      super(id, owner, 1);
      this.mediaHandler = mediaHandler;
    }
  }
  /**
   * Turns the checked lookup failure into an unchecked error so the static initializer can use it.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
