/*
 * Set through XMLDocument.setCharDataHandler, which wraps it in an XMLDispatcher; it receives each
 * text run as a String.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;

/**
 * Called with each run of character data.
 * A QTException thrown here hands its error code back to the parser.
 *
 * @see XMLDocument#setCharDataHandler
 */
public interface XMLCharDataProc {
    void execute(String charData) throws QTException;
}
