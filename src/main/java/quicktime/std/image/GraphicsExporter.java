/*
 * Opening happens in the Component constructor with type 'grex' and the given subtype; a failure
 * throws QTException.
 */
package quicktime.std.image;

import quicktime.QTException;
import quicktime.std.comp.Component;

/**
 * An open graphics exporter component, which writes images to files or handles in a format.
 */
public final class GraphicsExporter extends Component {
    /** Opens the default exporter of the given subtype (a file format, e.g. 'PNGf'). */
    public GraphicsExporter(int subType) throws QTException {
        super(0x67726578, subType); // 'grex'
    }
}
