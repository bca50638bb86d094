/*
 * Processing-instruction callback wrapped by setPreprocessInstructionHandler; in attributes, index
 * 2k holds a name and 2k+1 its value.
 */
package quicktime.std.qtcomponents;

import quicktime.QTException;

/**
 * Called at a processing instruction with its name and its attributes as name, value pairs (null
 * when it has none; an odd count is padded with "").
 * A QTException thrown here hands its error code back to the parser.
 *
 * @see XMLDocument#setPreprocessInstructionHandler
 */
public interface XMLPreprocessorProc {
    void execute(String name, String[] attributes) throws QTException;
}
