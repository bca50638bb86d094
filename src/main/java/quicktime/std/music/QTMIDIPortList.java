/*
 * Wraps a handle the note allocator returns, with no owner; only package code creates it.
 */
package quicktime.std.music;

import quicktime.util.QTHandleRef;

/**
 * A list of MIDI ports handed back by the note allocator: a port count, then for each port its
 * connections and name.
 */
public final class QTMIDIPortList extends QTHandleRef {
    QTMIDIPortList(int handle) {
        super(handle, null, false);
    }
}
