package quicktime.std.sg;

import quicktime.QTException;
import quicktime.std.comp.Component;

/**
 * An open sequence grabber component, which records from capture devices through its channels.
 */
public final class SequenceGrabber extends Component {
    /** Opens the default sequence grabber. */
    public SequenceGrabber() throws QTException {
        super(0x62617267, 0); // 'barg'
    }
}
