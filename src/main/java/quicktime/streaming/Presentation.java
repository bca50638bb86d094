/*
 * Builds a streaming presentation from description data and routes its notifications to a Java
 * StreamNotifyProc. The public constructor wraps the proc in a StreamDispatcher and hands it to a
 * private constructor. The same dispatcher therefore goes into the host's parameter block and is
 * also kept in a field. _dispose releases it after the host object is disposed, and presentations
 * wrapped by id have no dispatcher to release.
 */
package quicktime.streaming;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QTStreamingLib;
import quicktime.util.QTPointerRef;

/**
 * A streaming presentation: the streams it is made of, and a StreamNotifyProc told of its events.
 */
public final class Presentation extends QTObject implements QTStreamingLib {
    /**
     * Links this class's native methods once, at class load, under a privileged block.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(Presentation.class);
        }
    });

    /** Keeps the notification proc whose closure the host holds; null for a wrapped presentation. */
    private StreamDispatcher dispatcher;

    /** Wraps a presentation that belongs to owner (a stream, or a notification). */
    Presentation(int id, Object owner) {
        super(id, owner);
    }

    /**
     * Creates a presentation from data of the given type (e.g. a session description), which tells
     * notifyProc of its events.
     * @param flags presentation flags
     * @param timeScale the time scale, 0 for the default one
     */
    public Presentation(int dataType, QTPointerRef data, int flags, int timeScale, StreamNotifyProc notifyProc)
            throws QTException {
        // Chaining through the private constructor lets the dispatcher be created once, before
        // super, and still be stored in the field afterwards.
        this(new StreamDispatcher(notifyProc), dataType, data, flags, timeScale);
    }

    private Presentation(StreamDispatcher d, int dataType, QTPointerRef data, int flags, int timeScale)
            throws QTException {
        super(allocate(d, dataType, data, flags, timeScale), null);
        dispatcher = d;
    }

    /** Disposes the presentation and drops its notification proc's closure. */
    protected void _dispose() throws QTException {
        // The host object is disposed first, so the dispatcher is still alive while the host tears
        // the presentation down.
        super._dispose();
        if (dispatcher != null) dispatcher.cleanup();
        // Cleared so that a repeated dispose does not clean the dispatcher up twice.
        dispatcher = null;
    }

    private static int allocate(StreamDispatcher d, int dataType, QTPointerRef data, int flags, int timeScale)
            throws QTException {
        // the host's new-presentation parameters: data type, data, its length, edit list, flags,
        // time scale, media parameters, notification proc and its reference
        ByteBuffer params = ByteBuffer.allocate(36).order(ByteOrder.nativeOrder());
        // Each put writes 4 bytes in native order, and the edit list slot is 0.
        params.putInt(dataType).putInt(ID(data)).putInt(data.getSize()).putInt(0);
        // The media parameters slot is 0 and the dispatcher's id fills the proc slot. The eight
        // puts cover 32 bytes, so the last 4 bytes, the proc's reference, stay zero from
        // allocation.
        params.putInt(flags).putInt(timeScale).putInt(0).putInt(d.ID());
        int[] pres = { 0 };
        // The host writes the new presentation's id into pres[0] only if the call can succeed, and
        // any error code throws first.
        QTException.checkError(QTSNewPresentation(params.array(), pres));
        return pres[0];
    }

    private static native int QTSNewPresentation(byte[] params, int[] presentation);
}
