/*
 * Callback without arguments, wrapped in an XMLDispatcher by setStartDocumentHandler.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;

/**
 * Called when the parser starts a document.
 * A QTException thrown here hands its error code back to the parser.
 *
 * @see XMLDocument#setStartDocumentHandler
 */
public interface XMLStartDocProc {
    void execute() throws QTException;
}
