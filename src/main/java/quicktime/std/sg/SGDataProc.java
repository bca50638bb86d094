package quicktime.std.sg;

import quicktime.QTException;
import quicktime.util.QTPointerRef;

/**
 * Told of each piece of data a sequence grabber's channel records.
 */
public interface SGDataProc {
    /**
     * The data of chan is in data; offset is where it goes in the output, and the value returned
     * becomes the new offset. A QTException thrown here is handed to the grabber as its error.
     * @param time the time of the data in the channel's time scale
     * @param writeType how the data is to be written
     */
    int execute(SGChannel chan, QTPointerRef data, int offset, int chRefCon, int time, short writeType)
        throws QTException;
}
