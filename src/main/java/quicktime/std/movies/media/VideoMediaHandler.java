/*
 * Adds video statistics calls to a visual media handler: reading the statistics value, resetting
 * it and reading the stall count. Each call passes the handle from _ID() to a native function, and
 * the static initializer hands the class to QTNative.linkNativeMethods under doPrivileged before
 * any of them run.
 */
package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.std.StdQTException;

public class VideoMediaHandler extends quicktime.std.movies.media.VisualMediaHandler implements quicktime.jdirect.QuickTimeLib
{
    private static Object linkage;
    static {
        class PrivelegedAction  {
           void establish() {
               PrivilegedAction o = new PrivilegedAction() {
                  public Object run() {
                   // The class object is looked up by name once and cached in
                   // videoMediaHandlerClass.
                   return quicktime.jdirect.QTNative.linkNativeMethods((videoMediaHandlerClass == null) ? (videoMediaHandlerClass=classForName("quicktime.std.movies.media.VideoMediaHandler")) : videoMediaHandlerClass);}
               };
               // doPrivileged runs the linking with this class's own permissions; the result is
               // kept in linkage.
               linkage =  AccessController.doPrivileged(o);  
            }
        }
        new PrivelegedAction().establish();
    }
    static Class videoMediaHandlerClass;
    static Class classForName(String s) { 
      try {
        return Class.forName(s);} catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());
        }
    }



/**
 * Protected, so instances are made only from this package or by subclasses.
 */
protected VideoMediaHandler(int mediaHandler, Object owner)
{
    super(mediaHandler, owner);
}

public float getStatistics() {
	// The native's int result is turned into a float by QTUtils.Fix2X; no error code is checked on
	// this path.
	return quicktime.util.QTUtils.Fix2X(VideoMediaGetStatistics(_ID()));
}

public void resetStatistics() throws StdQTException {
	int err = VideoMediaResetStatistics(_ID());
	StdQTException.checkError(err);
}

public int getStallCount() throws StdQTException {
        int statistics[] = new int[1];
	statistics[0] = 0;
	// The count starts at 0 and is replaced by whatever the native writes; the error check comes
	// before the value is returned.
	int err = VideoMediaGetStallCount(_ID(), statistics);
	StdQTException.checkError(err);
	return statistics[0];
}

private static native int VideoMediaResetStatistics(int mh);
private static native int VideoMediaGetStatistics(int mh);
private static native int VideoMediaGetStallCount(int mh,int[] statistics);    
}
