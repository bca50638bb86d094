/*
 * Start-tag callback set through setStartElementHandler; attributes alternate name and value, so
 * one attribute id="7" arrives as {"id", "7"}.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;

/**
 * Called at an element's start tag with its name and its attributes as name, value pairs (null
 * when it has none; an odd count is padded with "").
 * A QTException thrown here hands its error code back to the parser.
 *
 * @see XMLDocument#setStartElementHandler
 */
public interface XMLStartElementProc {
    void execute(String name, String[] attributes) throws QTException;
}
