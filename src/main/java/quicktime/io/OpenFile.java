/*
 * Opens a QTFile by handing it, its permission bits and kStd to the OpenedFile constructor.
 */
package quicktime.io;

import quicktime.QTException;

/**
 * A file whose data fork is open; its ID is the host's file reference number.
 */
public final class OpenFile extends OpenedFile {
    /** Opens the data fork for reading (0x100) or, failing that bit, writing (0x200). */
    public OpenFile(QTFile f, int permissions) throws QTException {
        super(f, permissions, kStd);
    }
}
