/*
 * Opens the vector codec by its component type and subtype on construction; a failure to open
 * throws QTException.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.std.comp.Component;

/**
 * An open instance of the vector codec, whose curve calls build paths and vector streams.
 */
public final class Curve extends Component {
    public Curve() throws QTException {
        super(0x696d6463, 0x70617468); // 'imdc', 'path'
    }
}
