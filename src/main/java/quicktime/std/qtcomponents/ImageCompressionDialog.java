/*
 * Opens the image subtype of the compression component and starts compression sequences that use
 * it.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;

/**
 * The standard image compression component, which compresses a sequence of images through an
 * SCSequence.
 */
public final class ImageCompressionDialog extends CompressionDialog {
    /** Opens the standard image compression component. */
    public ImageCompressionDialog() throws QTException {
        super(1768776039); // 'imag'
    }

    /**
     * Begins a sequence that compresses the images of src, within srcRect (all of src when null),
     * with this dialog's settings.
     */
    public SCSequence compressSequenceBegin(QDGraphics src, QDRect srcRect) throws QTException {
        // Each call returns a new SCSequence holding this dialog, src and srcRect; the dialog
        // itself stores nothing about it.
        return new SCSequence(this, src, srcRect);
    }
}
