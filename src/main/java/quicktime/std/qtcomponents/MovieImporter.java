/*
 * Opens an import component whose type is fixed and whose subtype names the file format to read.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;
import quicktime.std.comp.Component;

/**
 * An open movie import component, which reads a file format into a movie.
 */
public final class MovieImporter extends Component {
    /** Opens the default importer of the given subtype (a file type, e.g. 'WAVE'). */
    public MovieImporter(int subType) throws QTException {
        super(0x65617420, subType); // 'eat '
    }
}
