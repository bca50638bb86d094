/*
 * Set through setCommentHandler, which wraps it in an XMLDispatcher; it receives each comment's
 * text.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;

/**
 * Called with the text of each comment.
 * A QTException thrown here hands its error code back to the parser.
 *
 * @see XMLDocument#setCommentHandler
 */
public interface XMLCommentProc {
    void execute(String comment) throws QTException;
}
