/*
 * Abstract base that opens the standard compression component; the type is fixed here and each
 * subclass chooses the subtype.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;
import quicktime.std.comp.Component;

/**
 * An instance of the standard compression component ('scdi') of one subtype: 'imag' compresses
 * images, 'soun' sound.
 *
 * @see ImageCompressionDialog
 * @see SoundCompressionDialog
 */
public abstract class CompressionDialog extends Component {
    /** Opens the standard compression component of the given subtype. */
    protected CompressionDialog(int subType) throws QTException {
        super(1935893609, subType); // 'scdi'
    }
}
