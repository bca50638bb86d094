/*
 * Opens a QTFile through native code, either as a movie file or as a plain data fork, and keeps
 * the returned native file reference as the object's id. The static allocate helper runs before
 * the superclass constructor, so the id is known before the object exists. allocate checks access
 * on the canonical path, turns the permission bits into a native read or write flag and checks the
 * error code. close picks the native close call that matches the stored file type. Disposal goes
 * through close, and the closed flag keeps a second close from reaching native code.
 */
package quicktime.io;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

public abstract class OpenedFile extends QTObject implements QuickTimeLib {
    private static Object linkage;

    // native methods are linked with the caller's privileges elevated
    static {
        linkage = AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return QTNative.linkNativeMethods(OpenedFile.class);
            }
        });
    }
  
    private final static byte rPerm = 1;
    private final static byte wPerm = 2;
   
    private static int allocate (QTFile f, int permissions,int type)
        throws QTIOException
    {
        try {
            // An IOException from resolving the canonical path is rethrown as a QTIOException
            // carrying only its message.
            QTFile.checkSecurity(f.getCanonicalPath(),permissions);
        } catch (IOException ioe) {
            throw new QTIOException(ioe.getMessage());
        }
        short[] file = new short[] {0};
        int perm = 0;
        // The 0x100 bit is tested first, so a value with both 0x100 and 0x200 opens for reading
        // only; a value with neither throws SecurityException.
        if ((permissions & 0x100) != 0) perm = rPerm;
        else if ((permissions & 0x200) != 0) perm = wPerm;
        else throw new SecurityException(f.getPath());
        short ret = 0;
        // The same permissions value is also passed when building the file spec.
        if (type == kMovie) ret = OpenMovieFile(f.getFSSpec(true,permissions),file,(byte) perm);
        else if (type == kStd) ret = FSpOpenDF(f.getFSSpec(true,permissions),(byte) perm,file);
        else throw new QTIOException(-50,f.getPath()+":Unknown File Type="+type);
        QTIOException.checkError(ret,f.getPath());
        // The native short reference is widened to int to become the QTObject id.
        return file[0];
    }
    
    static final int kMovie = 1,kStd = 2;
    
    OpenedFile(QTFile f, int permissions, int type) throws QTException
    {
        super(allocate(f,permissions,type));
        file = f;
        fileType = type;
    }
    
    private QTFile file;

    public final QTFile getFile() { return file; }

    private int fileType;
    
    /**
     * Set only after a close succeeds, so a close that throws can be tried again.
     */
    private boolean closed = false;
    
    public final void close() throws QTIOException
    {
        if (closed) return;
        // An id of zero means there is no native file reference, so nothing is closed.
        if (QTObject.ID(this) == 0) return;
        short err = 0;
        // The id is cast back to short to match the short reference that allocate produced.
        if (fileType == kMovie) err = CloseMovieFile((short) _ID());
        else if (fileType == kStd) err = FSClose((short)_ID());
        else throw new QTIOException(-50,file.getPath()+":Unknown File Type:"+fileType);
        QTIOException.checkError(err,file.getPath());
        closed = true;
    }
    
    /**
     * Disposal and an explicit close share one path, so the file is closed at most once.
     */
    protected final void _dispose() throws QTIOException
    {
        close();
    }
    
    private static native short OpenMovieFile(byte[] fsspec,short[] fileOut,byte perm);
    private static native short CloseMovieFile(short file);
    private static native short FSpOpenDF(byte[] fsspec,byte perm,short[] fileOut);
    private static native short FSClose(short file);
}
