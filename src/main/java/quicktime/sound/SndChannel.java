/*
 * Opens a sound channel through SndNewChannel, with no user callback, and reads its status into an
 * SCStatus record. The channel reference comes back through a one-element array and becomes this
 * object's ID. isQuietNow always answers true.
 */
package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.SoundLib;

/**
 * A sound channel.
 */
public final class SndChannel extends QTObject implements SoundLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(SndChannel.class);
        }
    });

    /** Opens a channel for the synthesizer synth with the host's init options, with no callback. */
    public SndChannel(int synth, int init) throws SoundException {
        super(allocate(synth, init), null);
    }

    private static int allocate(int synth, int init) throws SoundException {
        int[] chan = new int[1];
        // The synthesizer is narrowed to a short, and the final 0 passes no callback routine. A
        // non-zero result throws before chan[0] is read.
        SoundException.checkError(SndNewChannel(chan, (short) synth, init, 0));
        return chan[0];
    }

    /**
     * A channel is disposed at once, without waiting for the sounds queued on it, as the session
     * disposes channels it knows only by name.
     */
    public boolean isQuietNow() {
        return true;
    }

    /** The channel's current status. */
    public SCStatus getStatus() throws SoundException {
        SCStatus status = new SCStatus();
        // SCStatus.kNativeSize tells the host how many bytes the status array holds, and the host
        // writes straight into that array.
        SoundException.checkError(SndChannelStatus(_ID(), (short) SCStatus.kNativeSize, status.getBytes()));
        return status;
    }

    private static native short SndNewChannel(int[] chan, short synth, int init, int userRoutine);
    private static native short SndChannelStatus(int chan, short theLength, byte[] theStatus);
}
