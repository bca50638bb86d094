package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.image.ImageDescription;
import quicktime.util.QTHandleRef;

/**
 * SCSequence compresses a series of images using the compressor
 * and settings of a single compression dialog.
 *
 * @see ImageCompressionDialog
 */
public final class SCSequence implements QuickTimeLib {
    /**
     * Holds the result of linking this class's native methods; it is set once, while the class
     * loads.
     */
    private static Object linkage;

    static {
        // Native methods are linked inside a privileged block, so linking runs with this class's
        // own permissions and not those of the caller.
        class PrivelegedAction {
            void establish() {
                linkage = AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return QTNative.linkNativeMethods(cachedClass == null 
                                                          ? (cachedClass = classForName("quicktime.std.qtcomponents.SCSequence"))
                                                          : cachedClass);
                    }
                });
            }
        }
        new PrivelegedAction().establish();
    }


    private boolean ended = false;
    private ImageDescription desc;
    private ImageCompressionDialog dialog;

    private static native int SCCompressSequenceBegin(int id, int destID, byte[] srcRect, int[] descID);

    SCSequence(ImageCompressionDialog dialog, QDGraphics dest, QDRect srcRect) throws QTException{
        if (dest == null) throw new StdQTException(-50); // paramErr
        byte[] rect = null;
        if (srcRect != null) rect = srcRect.getRect();
        int[] descID = {0};
        int[] savedPort = {0};
        int[] savedDevice = {0};
        int err;
        // The lock covers the switch, the begin call and the restore, so no other thread can
        // change the current graphics world between these steps.
        synchronized (QTNative.globalsLock) { 
            // on these platforms the current graphics world is saved and restored around the call
            if (QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4)) {
                // The current world is saved only on these platforms; elsewhere dest stays current
                // after the constructor returns.
                GetGWorld(savedPort, savedDevice);
            }
            // dest must be the current graphics world while the sequence begins.
            SetGWorld(QTObject.ID(dest), 0);
            err = SCCompressSequenceBegin(QTObject.ID(dialog), QTObject.ID(dest.getPixMap()), rect, descID);
            if (QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4)) {
                SetGWorld(savedPort[0], savedDevice[0]);
            }
        }
        // The error is checked only after the previous world is restored, so a failed begin still
        // leaves the graphics state as it was.
        StdQTException.checkError(err);
        this.dialog = dialog;
        // descID holds the native description produced by the begin call.
        desc = new LocalDesc(descID[0]);
    }

    /**
    * This inner class overloads the dispose method to end compression
    * sequence.
    */
    class LocalDesc extends ImageDescription {
        LocalDesc(int id) {
            super(id);
        }
        public void dispose() {
            // The ended flag makes the sequence end at most once through dispose. Errors from
            // ending are discarded.
            if (!ended) {
                try {  SCSequence.this.finalize(); } catch (Throwable e) { }
                ended = true;
            }                
        }
    }

    /**
    * Returns the image description of the compressed sequence.
    * @return An object used to represent an image description.
    */
    public ImageDescription getDescription() {
        return desc;
    }

    /**
    * Returns the compression dialog this sequence was created with.
    * @see ImageCompressionDialog
    */
    public ImageCompressionDialog getDialog() {
        return dialog;
    }

    /**
    * Compresses an image into the sequence's compressed format.
    *
    * @param gw An object defining the graphics port that holds the image.
    * @param bounds The rectangle to compress within the source image,
    * or <code>null</code>.
    * 
    * @return Returns format information and the compressed data.
    */    
    public SCInfo compressFrame(QDGraphics gw, QDRect bounds) throws QTException {
        return QTHandleRef.fromSCSequence(this, gw, bounds);
    }
            
    /**
     * Ends the dialog's compression sequence. Disposing the description also calls this.
     */
    protected final void finalize() throws Throwable {
        if (!ended) SCCompressSequenceEnd(QTObject.ID(dialog));
        ended = true;
        super.finalize();
    }

    private static native int SCCompressSequenceEnd(int id);
    private static native void SetGWorld(int port, int device);
    private static native void GetGWorld(int[] port, int[] device);

    static Class cachedClass;
    
    /**
     * A missing class becomes an Error, so it can be thrown from the static initializer.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }
    
}
