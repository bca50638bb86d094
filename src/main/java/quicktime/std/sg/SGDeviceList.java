/*
 * Wraps the host's device list as an unlocked handle. The grabber's id is passed as the disposing
 * id, and the field keeps a reference to the grabber for as long as the list is reachable.
 */
package quicktime.std.sg;

import quicktime.util.QTHandleRef;

/**
 * The host's list of the devices a channel can record from; it belongs to the grabber.
 */
public final class SGDeviceList extends QTHandleRef {
    /** The grabber, which alone can dispose the list; kept to outlive it. */
    private SequenceGrabber grabber;

    SGDeviceList(int list, Object owner, SequenceGrabber grabber) {
        super(list, owner, false, ID(grabber));
        this.grabber = grabber;
    }
}
