/*
 * Callback given the closing element's name, wrapped in an XMLDispatcher by setEndElementHandler.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;

/**
 * Called at an element's end tag with its name.
 * A QTException thrown here hands its error code back to the parser.
 *
 * @see XMLDocument#setEndElementHandler
 */
public interface XMLEndElementProc {
    void execute(String name) throws QTException;
}
