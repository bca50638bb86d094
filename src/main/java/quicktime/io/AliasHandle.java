/*
 * Wraps a native alias handle that can be built from a file, from a target file relative to an
 * optional anchor file, from an existing data reference, or from raw bytes. The file-based
 * factories call a native method that fills a one-element id array and returns an error code. That
 * code is checked through QTIOException before the id is wrapped. The native methods are linked
 * once, in the static initializer, before any factory can call them. resolve passes the handle
 * back to QTFile.resolveAlias.
 */
package quicktime.io;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTHandleRef;

public final class AliasHandle extends QTHandleRef implements QuickTimeLib  {
  
    private static Object linkage;

    // native methods are linked with the caller's privileges elevated
    static {
        linkage = AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return QTNative.linkNativeMethods(AliasHandle.class);
            }
        });
    }

    static AliasHandle fromQTFile(QTFile rel, boolean minimal) throws QTException
    {
        // One-element array used as an out-parameter: the native call writes the new handle's id
        // into slot 0.
        int[] id = new int[] {0};
        // The boolean is passed to native code as byte 1 or 0; a failing error code is raised with
        // the file's path.
        QTIOException.checkError(QTNewAlias(rel.getFSSpec(true,768),id,
        minimal ? (byte) 1 : 0),rel.getPath());
        
        return new AliasHandle(id[0],null,false,minimal);                               
    }
    
    static AliasHandle fromTargetQTFile(QTFile anchor, QTFile target, boolean minimal) 
        throws QTException
    {
        int[] id = new int[] {0};
        short ret;
        // Without an anchor, null is passed as the source spec and only the target spec reaches
        // NewAlias.
        if (anchor != null) ret = NewAlias(anchor.getFSSpec(true,768),
                                           target.getFSSpec(true,768),id);
        else ret = NewAlias(null,target.getFSSpec(true,768),id);
        // Errors are reported against the target's path, not the anchor's.
        QTIOException.checkError(ret,target.getPath());
        return new AliasHandle(id[0],null,false,minimal);                               
    }
    
    public static AliasHandle fromDataRef(DataRef ref)
        throws QTException
    {
        // only 'alis' data references wrap an alias handle
        if (ref.getType() != 1634494835) throw new QTException(-50);
        // The wrapper reuses the data reference's id, keeps the reference as its owner and copies
        // its lock state; minimal is always false here.
        return new AliasHandle(QTObject.ID(ref),ref,ref.isLocked(),false);
    }
    
    public static AliasHandle fromArray(byte[] data) throws QTException
    {
        // The handle is sized to the array's length, then filled with all its bytes starting at
        // offset 0.
        AliasHandle  a = new AliasHandle(data.length,false);        
        a.copyFromArray(0,data,0,data.length);
        return a;
    }
  
    private AliasHandle(int id, boolean onStack) throws QTException
    {
        super(id,onStack);
    }
    
    private AliasHandle(int id,Object owner, boolean locked, boolean m)
    {
        super(id,owner,locked);
        minimal = m;
    }
    
    /**
     * Set only by the four-argument constructor, so handles built by fromArray report false.
     */
    private boolean minimal;
    
    public boolean isMinimal() { return minimal; }
    
    public QTFile resolve() throws QTException 
    {
        return QTFile.resolveAlias(this);
    }
    
    private static native short QTNewAlias(byte[] targetSpec, int[] idOut,byte minimal);
    private static native short NewAlias(byte[] fromSpec, byte[] toSpec, int[] idOut);
}
