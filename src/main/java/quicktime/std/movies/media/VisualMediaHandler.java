package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.qd.QDColor;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsMode;
import quicktime.util.QTPointer;

/**
 * Base for handlers that draw. Each handler class links only its own native methods in its own
 * static block.
 */
public class VisualMediaHandler extends quicktime.std.movies.media.MediaHandler implements quicktime.jdirect.QuickTimeLib
{
    private static Object linkage;
    static {
        class PrivelegedAction  {
           void establish() {
               PrivilegedAction o = new PrivilegedAction() {
                  public Object run() {
                   return quicktime.jdirect.QTNative.linkNativeMethods((visualMediaHandlerClass == null) ? (visualMediaHandlerClass=classForName("quicktime.std.movies.media.VisualMediaHandler")) : visualMediaHandlerClass);}
               };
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
    // grafx and its colour must both be non-null, because the mode and the colour are sent
    // together.
    int i = MediaSetGraphicsMode(_ID(), grafx.getGraphicsMode(), grafx.getColor().getRGBColor());
    StdQTException.checkError(i);
}

public final GraphicsMode getGraphicsMode()
        throws StdQTException
{
    int ai[] = new int[1];
    // Six bytes hold an RGB colour as three 16-bit components, which QDColor.fromArray reads back.
    byte abyte0[] = new byte[6];
    int i = MediaGetGraphicsMode(_ID(), ai, abyte0);
    StdQTException.checkError(i);
    return new GraphicsMode(ai[0], QDColor.fromArray(abyte0, 6));
}

public final boolean getTrackOpaque()
        throws StdQTException
{
    byte abyte0[] = new byte[1];
    int i = MediaGetTrackOpaque(_ID(), abyte0);
    StdQTException.checkError(i);
    // The native call writes a one-byte flag, and any nonzero value means opaque.
    return abyte0[0] != 0;
}

public final int hitTestForTargetRefCon(int flags, QDPoint pt)
        throws StdQTException
{
    int ai[] = new int[1];
    // The result starts at 0, so 0 comes back if the native call writes nothing.
    ai[0] = 0;
    int i = MediaHitTestForTargetRefCon(_ID(), flags, pt.getPoint(), ai);
    StdQTException.checkError(i);
    return ai[0];
}

public final boolean hitTestTargetRefCon(int Id, int refcon, QDPoint pt)
        throws StdQTException
{
    byte abyte0[] = new byte[1];
    // The flag starts cleared, so the method reports false unless the native call sets it.
    abyte0[0] = 0;
    int i = MediaHitTestTargetRefCon(_ID(), Id, refcon, pt.getPoint(), abyte0);
    StdQTException.checkError(i);
    return abyte0[0] != 0;
}

public void setPublicInfo(int infoSelector, QTPointer data)
        throws StdQTException
{
    // The pointer's size is passed with it so the native call knows how many bytes to read.
    int i = MediaSetPublicInfo(_ID(), infoSelector, ID(data), data.getSize());
    StdQTException.checkError(i);
}

public QTPointer getPublicInfo(int theGetInfo)
        throws QTException
{
    int ai[] = new int[1];
    ai[0] = 0;
    // A first call with no buffer gives the size of the info.
    StdQTException.checkError(MediaGetPublicInfo(_ID(), theGetInfo, null, ai));
    byte abyte0[] = new byte[ai[0]];
    int i = MediaGetPublicInfo(_ID(), theGetInfo, abyte0, ai);
    StdQTException.checkError(i);
    return new QTPointer(abyte0);
}


/**
 * The flags are declared long here, so the int passed by hitTestForTargetRefCon is widened.
 */
private static native int MediaHitTestForTargetRefCon (int i, long flags, int p, int[] hit);
private static native int MediaHitTestTargetRefCon (int i, int flags, int refcon, int p, byte[] hit);
private static native int MediaSetGraphicsMode (int i, int p, byte[] c);
private static native int MediaGetGraphicsMode (int i, int[] m, byte[] c);
private static native int MediaGetTrackOpaque (int i, byte[] o); 
private static native int MediaSetPublicInfo (int i, int t, int p, int s);
private static native int MediaGetPublicInfo (int i, int t, byte[] b, int[] s);

}
