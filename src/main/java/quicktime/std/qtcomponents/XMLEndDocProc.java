/*
 * Callback without arguments, wrapped in an XMLDispatcher by setEndDocumentHandler.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;

/**
 * Called when the parser ends a document.
 * A QTException thrown here hands its error code back to the parser.
 *
 * @see XMLDocument#setEndDocumentHandler
 */
public interface XMLEndDocProc {
    void execute() throws QTException;
}
