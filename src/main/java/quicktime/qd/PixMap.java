/*
 * Wraps a port's pixel map handle, owned by the port, and records whether that port was offscreen
 * when the map was taken.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * The pixel map of a graphics port: a handle to the host's PixMap record (base address at 0,
 * rowBytes at 4, bounds at 6).
 */
public final class PixMap extends QTHandleRef {
    private final boolean offscreen;

    /**
     * QDGraphics.getPixMap makes these, passing the world as owner and the host's offscreen answer
     * as the flag.
     */
    PixMap(int handle, Object owner, boolean offscreen) {
        super(handle, owner, false);
        this.offscreen = offscreen;
    }

    /** True when the pixels belong to an offscreen world; their address is then asked of the host. */
    public boolean isOffscreen() {
        return offscreen;
    }
}
