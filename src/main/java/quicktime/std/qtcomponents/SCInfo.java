/*
 * Immutable record of one compressed frame, built from its three values and exposed as public
 * final fields.
 */
package quicktime.std.qtcomponents;

import quicktime.util.QTHandleRef;

/**
 * A frame compressed by an SCSequence: the compressed data, which the compression component keeps,
 * its size, and the flag that is non-zero when the frame is not a key frame.
 */
public final class SCInfo {
    public final QTHandleRef data;
    public final int dataSize;
    public final short notSyncFlag;

    public SCInfo(QTHandleRef data, int dataSize, short notSyncFlag) {
        // Stores the reference it is given, so data is the compression component's handle and is
        // not copied.
        this.data = data;
        this.dataSize = dataSize;
        this.notSyncFlag = notSyncFlag;
    }
}
