/*
 * A QTHandle of the given size, made by passing size and false to QTHandle.
 */
package quicktime.std.music;

import quicktime.QTException;
import quicktime.util.QTHandle;

/**
 * A handle of music data, such as the tune header of a music description.
 */
public final class MusicData extends QTHandle {
    public MusicData(int size) throws QTException {
        super(size, false);
    }
}
