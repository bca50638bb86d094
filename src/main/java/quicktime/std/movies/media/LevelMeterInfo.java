/*
 * A 4-byte QTByteObject that only package code builds, around bytes it is given.
 */
package quicktime.std.movies.media;

import quicktime.util.QTByteObject;

/**
 * Sound levels as the host reports them (4 bytes): the number of channels (short) at 0, then the
 * left and right levels (unsigned bytes).
 */
public final class LevelMeterInfo extends QTByteObject {
    LevelMeterInfo(byte[] info) {
        super(info);
    }
}
