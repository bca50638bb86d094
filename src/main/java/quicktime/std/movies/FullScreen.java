/*
 * Drives the native begin and end full-screen pair and keeps the restore token from the latest
 * begin call in restoreState. Every size query and every begin method first calls end to release
 * any earlier token. It then calls BeginFullScreen with width and height in one-element short
 * arrays, stores the new token and returns the width and height the native side wrote back. end
 * calls EndFullScreen only while a token is held and then clears it, and finalize calls end. The
 * Dimension methods only copy the QDDimension results into AWT objects, and construction fails
 * with SecurityException when the session refuses full-screen use.
 */
package quicktime.std.movies;

import java.awt.Dimension;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;

public final class FullScreen implements quicktime.jdirect.QuickTimeLib
{
  private static Object linkage;
  /**
   * Zero means no token is held and end has nothing to undo; any nonzero value came from the last
   * BeginFullScreen call.
   */
  private int restoreState = 0;

  public FullScreen()
  {
    // Checked once here, so every method of an existing instance assumes permission was granted.
    if (!QTSession.canDoFullScreen())
      throw new SecurityException("FullScreenWindow not allowed");
  }

  public Dimension getMainScreenSize() throws quicktime.std.StdQTException
  {
    quicktime.qd.QDDimension sz = getSizeOfMainScreen();
    return new Dimension(sz.getWidth(),sz.getHeight());
  }

  public quicktime.qd.QDDimension getSizeOfMainScreen() throws quicktime.std.StdQTException
  {
    // Releases any earlier token first, since the line after the native call overwrites
    // restoreState and an unreleased token would be lost.
    end();
    short[] width = new short[1];
    short[] height = new short[1];
    width[0] = 0;
    height[0] = 0;
    int[] restoreData = new int[1];
    // flag 8: size query only
    quicktime.std.StdQTException.checkError(BeginFullScreen(restoreData,0,width,height,0,0,8));
    // Even a size query stores the returned token, so the next end or begin passes it to
    // EndFullScreen.
    restoreState = restoreData[0];
    return new quicktime.qd.QDDimension(width[0],height[0]);
  }

  public Dimension getScreenSize(quicktime.qd.GDevice theDevice) throws quicktime.std.StdQTException
  {
    quicktime.qd.QDDimension sz = getSizeOfScreen(theDevice);
    return new Dimension(sz.getWidth(),sz.getHeight());
  }

  public quicktime.qd.QDDimension getSizeOfScreen(quicktime.qd.GDevice theDevice) throws quicktime.std.StdQTException
  {
    end();
    short[] width = new short[1];
    short[] height = new short[1];
    width[0] = 0;
    height[0] = 0;
    int[] restoreData = new int[1];
    quicktime.std.StdQTException.checkError(BeginFullScreen(restoreData,QTObject.ID(theDevice),width,height,0,0,8));
    restoreState = restoreData[0];
    return new quicktime.qd.QDDimension(width[0],height[0]);
  }

  public Dimension preflightSize(quicktime.qd.GDevice theDevice, int reqWidth, int reqHeight) throws quicktime.std.StdQTException
  {
    quicktime.qd.QDDimension sz = getPreflightSize(theDevice,reqWidth,reqHeight);
    return new Dimension(sz.getWidth(),sz.getHeight());
  }

  public quicktime.qd.QDDimension getPreflightSize(quicktime.qd.GDevice theDevice, int reqWidth, int reqHeight) throws quicktime.std.StdQTException
  {
    end();
    short[] width = new short[1];
    short[] height = new short[1];
    // The request is narrowed to short before the call: a width of 70000 becomes 4464, because
    // 70000 minus 65536 is 4464.
    width[0] = (short)reqWidth;
    height[0] = (short)reqHeight;
    int[] restoreData = new int[1];
    quicktime.std.StdQTException.checkError(BeginFullScreen(restoreData,QTObject.ID(theDevice),width,height,0,0,8));
    restoreState = restoreData[0];
    // The result holds what the native call left in the arrays, which may differ from the
    // requested size.
    return new quicktime.qd.QDDimension(width[0],height[0]);
  }

  public Dimension begin(int flags) throws quicktime.std.StdQTException
  {
    quicktime.qd.QDDimension sz = beginFullScreen(flags);
    return new Dimension(sz.getWidth(),sz.getHeight());
  }

  public quicktime.qd.QDDimension beginFullScreen(int flags) throws quicktime.std.StdQTException
  {
    end();
    short[] width = new short[1];
    short[] height = new short[1];
    width[0] = 0;
    height[0] = 0;
    int[] restoreData = new int[1];
    // The caller's flags replace the size-query flag used by the getSize methods.
    quicktime.std.StdQTException.checkError(BeginFullScreen(restoreData,0,width,height,0,0,flags));
    restoreState = restoreData[0];
    return new quicktime.qd.QDDimension(width[0],height[0]);
  }

  public Dimension begin(quicktime.qd.GDevice theDevice, int reqWidth, int reqHeight, int flags) throws quicktime.std.StdQTException
  {
    quicktime.qd.QDDimension sz = beginFullScreen(theDevice,reqWidth,reqHeight,flags);
    return new Dimension(sz.getWidth(),sz.getHeight());
  }

  public quicktime.qd.QDDimension beginFullScreen(quicktime.qd.GDevice theDevice, int reqWidth, int reqHeight, int flags) throws quicktime.std.StdQTException
  {
    end();
    short[] width = new short[1];
    short[] height = new short[1];
    width[0] = (short)reqWidth;
    height[0] = (short)reqHeight;
    int[] restoreData = new int[1];
    quicktime.std.StdQTException.checkError(BeginFullScreen(restoreData,QTObject.ID(theDevice),width,height,0,0,flags));
    restoreState = restoreData[0];
    return new quicktime.qd.QDDimension(width[0],height[0]);
  }

  public void endFullScreen() throws quicktime.std.StdQTException
  {
    end();
  }

  public void end() throws quicktime.std.StdQTException
  {
    // The zero check makes end do nothing when called twice or before any begin; if EndFullScreen
    // reports an error, checkError throws before the reset, so the token stays and a later end
    // passes it again.
    if (restoreState != 0)
      quicktime.std.StdQTException.checkError(EndFullScreen(restoreState,0));
    restoreState = 0;
  }

  protected void finalize() throws Throwable
  {
    // Releases a token still held when the object is collected, so a session the caller never
    // ended is closed then.
    end();
    super.finalize();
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
            return QTNative.linkNativeMethods(FullScreen.class);
          }
        });
      }
    }
    new PrivelegedAction().establish();
  }
  /**
   * Every call from this class passes 0 for nextWindow and fullScreenPrefs.
   */
  private static native short BeginFullScreen(int[] restoreData,int theDevice,short[] width,short[] height,int nextWindow,int fullScreenPrefs,int fullScreenFlags);
  /**
   * Every call from this class passes 0 for fullScreenFlags.
   */
  private static native short EndFullScreen(int restoreData,int fullScreenFlags);
}
