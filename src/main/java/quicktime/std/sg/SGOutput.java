/*
 * Creates a grabber output for a data reference and routes channels' recordings into it. The
 * constructor runs the static allocate step before super is called. That step asks the host for a
 * new output and checks its error code, so a failed host call throws and no object is built. The
 * grabber is passed on as the owner. setChannel then ties a channel to this output's id, going
 * through the channel's own grabber.
 */
package quicktime.std.sg;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.DataRef;

/**
 * A place a sequence grabber writes its recording to, named by a data reference.
 */
public final class SGOutput extends QTObject implements QuickTimeLib {
    /**
     * Links the native methods once, when the class loads, inside a privileged block so the
     * linking runs with this code's own permissions.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(SGOutput.class);
        }
    });

    /** A new output of the grabber to the data reference; whereFlags say how it is written. */
    public SGOutput(SequenceGrabber sg, DataRef dataRef, int whereFlags) throws StdQTException {
        super(allocate(sg, dataRef, whereFlags), sg);
    }

    private static int allocate(SequenceGrabber sg, DataRef dataRef, int whereFlags) throws StdQTException {
        // One-element array into which the host writes the new output's id.
        int[] output = new int[1];
        StdQTException.checkError(SGNewOutput(QTObject.ID(sg), QTObject.ID(dataRef), dataRef.getType(), whereFlags, output));
        return output[0];
    }

    /** Records the channel's data to this output. */
    public void setChannel(SGChannel c) throws StdQTException {
        // Uses the grabber of the channel, not the grabber this output was made with.
        StdQTException.checkError(SGSetChannelOutput(QTObject.ID(c.getSequenceGrabber()), QTObject.ID(c), _ID()));
    }

    private static native int SGNewOutput(int sg, int dataRef, int dataRefType, int whereFlags, int[] output);
    private static native int SGSetChannelOutput(int sg, int channel, int output);
}
