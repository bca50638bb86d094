/*
 * Specialises SGChannel for video and reads the description of the digitizer behind the channel.
 * getDigitizerInfo chains two host calls. It first fetches the channel's video digitizer
 * component, then has that component fill the bytes of a new DigitizerInfo, and checks the error
 * code before returning the record.
 */
package quicktime.std.sg;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.SampleDescription;

/**
 * A sequence grabber channel that records video through a video digitizer.
 */
public final class SGVideoChannel extends SGChannel implements QuickTimeLib {
    /**
     * Links this class's native methods once, at class load, under a privileged block.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(SGVideoChannel.class);
        }
    });

    /** Wraps an existing channel id, as SGDispatcher does for a 'vide' subtype. */
    SGVideoChannel(int id, SequenceGrabber s) throws StdQTException {
        super(id, s);
    }

    /** A new video channel in the grabber. */
    public SGVideoChannel(SequenceGrabber s) throws StdQTException {
        super(s, 0x76696465); // 'vide'
    }

    SampleDescription makeDescription() throws QTException {
        return new SampleDescription(0); // the host fills in its format
    }

    /** Describes the video digitizer this channel records through. */
    public DigitizerInfo getDigitizerInfo() throws StdQTException {
        DigitizerInfo info = new DigitizerInfo();
        // The host writes into the array that getBytes returns. Only the result code of
        // VDGetDigitizerInfo is passed to checkError.
        StdQTException.checkError(VDGetDigitizerInfo(SGGetVideoDigitizerComponent(_ID()), info.getBytes()));
        return info;
    }

    private static native int SGGetVideoDigitizerComponent(int chan);
    private static native int VDGetDigitizerInfo(int vdig, byte[] info);
}
