/*
 * Wraps the host XML parser component. parse hands it a data reference and turns the document
 * pointer the host returns into the root XMLElement. Each of the seven set methods wraps a Java
 * callback in an XMLDispatcher, passes its ID to the matching native setter and records it in
 * handlers. All setters share keep, which throws on a host error before touching the slot, so a
 * failed call leaves the previous handler in place, while a successful one cleans up the
 * dispatcher it replaces.
 */
package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.comp.Component;
import quicktime.util.QTHandleRef;

/**
 * The host's XML parser. It parses a document into elements, and calls the handlers set on it
 * as it meets each part of the document.
 */
public final class XMLDocument extends Component implements QuickTimeLib {
    /**
     * Native methods are linked when the class initializes, with this class's permissions through
     * doPrivileged.
     */
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(XMLDocument.class);
        }
    });

    /** The installed handlers, in the order of the set calls below; the host holds their closures. */
    private final XMLDispatcher[] handlers = new XMLDispatcher[7];

    /** Opens the host's XML parser component ('pars', 'xml '). */
    public XMLDocument() throws QTException {
        super(0x70617273, 0x786d6c20);
    }

    /**
     * Parses the data that dataRef, of type dataRefType, refers to. Returns the root element, or
     * null when the parse builds no document (as with the flag for events only).
     */
    public XMLElement parse(QTHandleRef dataRef, int dataRefType, int parseFlags) throws StdQTException {
        // doc is an out-parameter: the native call writes the document pointer into doc[0].
        int[] doc = new int[1];
        // checkError throws on a non-zero result before doc is read, so a failed parse returns no
        // element.
        StdQTException.checkError(XMLParseDataRef(_ID(), ID(dataRef), dataRefType, parseFlags, doc));
        // the document record holds its storage pointer at 0 and its root element at 4
        return doc[0] == 0 ? null : new XMLElement(doc[0] + 4);
    }

    /** Calls proc when a document starts; null removes the handler. */
    public void setStartDocumentHandler(XMLStartDocProc proc) throws StdQTException {
        // d is built before the native call because the host needs its ID; a null proc leaves d
        // null, which closure turns into 0.
        XMLDispatcher d = proc == null ? null : new XMLDispatcher(proc);
        // Slot 0 belongs to this kind; the other setters use 1 to 6 in declaration order, so each
        // kind replaces only its own earlier handler.
        keep(0, d, XMLParseSetStartDocumentHandler(_ID(), closure(d)));
    }

    /** Calls proc when a document ends; null removes the handler. */
    public void setEndDocumentHandler(XMLEndDocProc proc) throws StdQTException {
        XMLDispatcher d = proc == null ? null : new XMLDispatcher(proc);
        keep(1, d, XMLParseSetEndDocumentHandler(_ID(), closure(d)));
    }

    /** Calls proc at each start tag; null removes the handler. */
    public void setStartElementHandler(XMLStartElementProc proc) throws StdQTException {
        XMLDispatcher d = proc == null ? null : new XMLDispatcher(proc);
        keep(2, d, XMLParseSetStartElementHandler(_ID(), closure(d)));
    }

    /** Calls proc at each end tag; null removes the handler. */
    public void setEndElementHandler(XMLEndElementProc proc) throws StdQTException {
        XMLDispatcher d = proc == null ? null : new XMLDispatcher(proc);
        keep(3, d, XMLParseSetEndElementHandler(_ID(), closure(d)));
    }

    /** Calls proc with each run of character data; null removes the handler. */
    public void setCharDataHandler(XMLCharDataProc proc) throws StdQTException {
        XMLDispatcher d = proc == null ? null : new XMLDispatcher(proc);
        keep(4, d, XMLParseSetCharDataHandler(_ID(), closure(d)));
    }

    /** Calls proc at each processing instruction; null removes the handler. */
    public void setPreprocessInstructionHandler(XMLPreprocessorProc proc) throws StdQTException {
        XMLDispatcher d = proc == null ? null : new XMLDispatcher(proc);
        keep(5, d, XMLParseSetPreprocessInstructionHandler(_ID(), closure(d)));
    }

    /** Calls proc with each comment; null removes the handler. */
    public void setCommentHandler(XMLCommentProc proc) throws StdQTException {
        XMLDispatcher d = proc == null ? null : new XMLDispatcher(proc);
        keep(6, d, XMLParseSetCommentHandler(_ID(), closure(d)));
    }

    /**
     * Maps a missing dispatcher to 0, the value the native setters receive when a handler is
     * removed.
     */
    private static int closure(XMLDispatcher d) {
        return d == null ? 0 : d.ID();
    }

    /** Once the host has taken d (err 0), drops the handler it replaces. */
    private void keep(int kind, XMLDispatcher d, int err) throws StdQTException {
        // Throwing first leaves handlers[kind] and its dispatcher untouched on a host error, and d
        // is not stored.
        StdQTException.checkError(err);
        // The replaced dispatcher is cleaned up only after the host has accepted the new one; the
        // first set of a kind finds null and skips cleanup.
        if (handlers[kind] != null) handlers[kind].cleanup();
        // Storing d keeps it reachable from Java while the host holds its ID; a removal stores
        // null.
        handlers[kind] = d;
    }

    private static native int XMLParseDataRef(int parser, int dataRef, int dataRefType, int parseFlags, int[] document);
    private static native int XMLParseSetStartDocumentHandler(int parser, int proc);
    private static native int XMLParseSetEndDocumentHandler(int parser, int proc);
    private static native int XMLParseSetStartElementHandler(int parser, int proc);
    private static native int XMLParseSetEndElementHandler(int parser, int proc);
    private static native int XMLParseSetCharDataHandler(int parser, int proc);
    private static native int XMLParseSetPreprocessInstructionHandler(int parser, int proc);
    private static native int XMLParseSetCommentHandler(int parser, int proc);
}
