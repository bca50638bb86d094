/*
 * Adds drawing calls shared by visual media handlers: getting and setting the graphics mode,
 * reading track opacity, hit tests against a target refcon and exchanging public info. Each method
 * passes _ID() and converted Java values to a native, checks the returned code with
 * StdQTException.checkError, and builds its result from one-element arrays or byte buffers that
 * the native fills. getPublicInfo needs two native calls, one for the size and one for the data.
 */
package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.qd.QDColor;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsMode;
import quicktime.util.QTPointer;

public class VisualMediaHandler extends quicktime.std.movies.media.MediaHandler implements quicktime.jdirect.QuickTimeLib
{
    private static Object linkage;
    static {
        class PrivelegedAction  {
           void establish() {
               PrivilegedAction o = new PrivilegedAction() {
                  public Object run() {
                   // The class object is looked up by name once and cached in
                   // visualMediaHandlerClass.
                   return quicktime.jdirect.QTNative.linkNativeMethods((visualMediaHandlerClass == null) ? (visualMediaHandlerClass=classForName("quicktime.std.movies.media.VisualMediaHandler")) : visualMediaHandlerClass);}
               };
               // doPrivileged runs the linking with this class's own permissions; the result is
               // kept in linkage.
               linkage =  AccessController.doPrivileged(o);  
            }
        }
        new PrivelegedAction().establish();
    }
    static Class visualMediaHandlerClass;
    static Class classForName(String s) { 
      try {
        return Class.forName(s);} catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());
        }
    }



protected VisualMediaHandler(int mediaHandler, Object owner)
{
    super(mediaHandler, owner);
}

public final void setGraphicsMode(GraphicsMode grafx)
        throws StdQTException
{
    // grafx and its color must be non-null; the color is sent as the bytes from getRGBColor.
    int err = MediaSetGraphicsMode(_ID(), grafx.getGraphicsMode(), grafx.getColor().getRGBColor());
    StdQTException.checkError(err);
}

public final GraphicsMode getGraphicsMode()
        throws StdQTException
{
    int mode[] = new int[1];
    // Six bytes receive the color from the native and are read back by QDColor.fromArray with the
    // same length.
    byte color[] = new byte[6];
    int err = MediaGetGraphicsMode(_ID(), mode, color);
    StdQTException.checkError(err);
    return new GraphicsMode(mode[0], QDColor.fromArray(color, 6));
}

public final boolean getTrackOpaque()
        throws StdQTException
{
    byte opaque[] = new byte[1];
    int err = MediaGetTrackOpaque(_ID(), opaque);
    StdQTException.checkError(err);
    // Any nonzero byte counts as opaque.
    return opaque[0] != 0;
}

public final int hitTestForTargetRefCon(int flags, QDPoint pt)
        throws StdQTException
{
    int targetRefCon[] = new int[1];
    targetRefCon[0] = 0;
    // flags is widened to the native's long parameter, and the point is packed into one int by
    // getPoint.
    int err = MediaHitTestForTargetRefCon(_ID(), flags, pt.getPoint(), targetRefCon);
    StdQTException.checkError(err);
    return targetRefCon[0];
}

public final boolean hitTestTargetRefCon(int Id, int refcon, QDPoint pt)
        throws StdQTException
{
    byte hit[] = new byte[1];
    hit[0] = 0;
    // hit starts at 0, so the result is false unless the native writes a nonzero byte.
    int err = MediaHitTestTargetRefCon(_ID(), Id, refcon, pt.getPoint(), hit);
    StdQTException.checkError(err);
    return hit[0] != 0;
}

public void setPublicInfo(int infoSelector, QTPointer data)
        throws StdQTException
{
    // Passes the address of data and its size from getSize; data must be non-null.
    int err = MediaSetPublicInfo(_ID(), infoSelector, ID(data), data.getSize());
    StdQTException.checkError(err);
}

public QTPointer getPublicInfo(int theGetInfo)
        throws QTException
{
    int size[] = new int[1];
    size[0] = 0;
    // A first call with no buffer gives the size of the info.
    StdQTException.checkError(MediaGetPublicInfo(_ID(), theGetInfo, null, size));
    // The buffer is sized from the first call; a size of 0 gives an empty array, which the second
    // call still receives.
    byte info[] = new byte[size[0]];
    int err = MediaGetPublicInfo(_ID(), theGetInfo, info, size);
    StdQTException.checkError(err);
    return new QTPointer(info);
}


/**
 * flags is declared long here, unlike the int flags of the next native.
 */
private static native int MediaHitTestForTargetRefCon (int mh, long flags, int loc, int[] hit);
private static native int MediaHitTestTargetRefCon (int mh, int flags, int refcon, int loc, byte[] hit);
private static native int MediaSetGraphicsMode (int mh, int mode, byte[] color);
private static native int MediaGetGraphicsMode (int mh, int[] mode, byte[] color);
private static native int MediaGetTrackOpaque (int mh, byte[] opaque); 
private static native int MediaSetPublicInfo (int mh, int selector, int data, int size);
private static native int MediaGetPublicInfo (int mh, int selector, byte[] info, int[] size);

}
