/*
 * Opens the sequence grabber component and manages the Java callback that receives recorded data.
 * setDataProc wraps the callback in an SGDispatcher and registers its id with the host. Only after
 * the host accepts it does the method release the previous dispatcher and store the new one, and
 * that field keeps the dispatcher reachable while the host may call it.
 */
package quicktime.std.sg;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.comp.Component;

/**
 * An open sequence grabber component, which records from capture devices through its channels.
 */
public final class SequenceGrabber extends Component implements QuickTimeLib {
    /**
     * Links this class's native methods once, at class load, under a privileged block.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(SequenceGrabber.class);
        }
    });

    /** Keeps the data proc whose closure the host holds. */
    private SGDispatcher dataProc;

    /** Opens the default sequence grabber. */
    public SequenceGrabber() throws QTException {
        super(0x62617267, 0); // 'barg'
    }

    /** Hands each piece of recorded data to proc; null removes it. */
    public void setDataProc(SGDataProc proc) throws StdQTException {
        // A null proc leads to id 0 being registered, which removes the callback.
        SGDispatcher d = proc == null ? null : new SGDispatcher(this, proc);
        StdQTException.checkError(SGSetDataProc(_ID(), d == null ? 0 : d.ID(), 0));
        // The old dispatcher is cleaned up only after the host call succeeds. If checkError
        // throws, the old one stays stored and is not cleaned up.
        if (dataProc != null) dataProc.cleanup();
        dataProc = d;
    }

    /** Disposes one of this grabber's channels. */
    public void disposeChannel(SGChannel c) throws StdQTException {
        // Delegates to the channel and passes this grabber along.
        c.disposeChannel(this);
    }

    private static native int SGSetDataProc(int sg, int proc, int refCon);
}
