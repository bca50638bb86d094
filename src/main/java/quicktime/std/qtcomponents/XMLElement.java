/*
 * Reads a parsed XML element straight from host memory. The identifier and name come through an
 * XMLAttribute view at the same address. The attributes and contents come from the pointers at
 * offsets 8 and 12, each list walked until its terminating record. Nothing is cached, so each call
 * rereads the memory.
 */
package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.function.IntUnaryOperator;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;

/**
 * An element of a parsed XML document, a 16-byte record: its identifier at 0 (-1 when its name
 * was not recognised), its name at 4, and pointers to its attributes at 8 and its contents at 12.
 */
public final class XMLElement extends QTObject implements PrimitivesLib {
    private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
        public Object run() {
            return QTNative.linkNativeMethods(XMLElement.class);
        }
    });

    /**
     * p is the record's address, for example the document pointer plus 4 as parse passes it; the
     * base receives null as owner.
     */
    XMLElement(int p) {
        super(p, null);
    }

    /**
     * The identifier; an element whose name was not recognised throws paramErr (-50).
     */
    public int getIdentifier() throws QTException {
        // an element starts as an attribute does: identifier at 0, name at 4
        return new XMLAttribute(_ID()).getIdentifier();
    }

    /**
     * The name of an element that was not recognised; a recognised one throws paramErr (-50).
     */
    public String getName() throws QTException {
        return new XMLAttribute(_ID()).getName();
    }

    /** The attributes, in the order of the document. */
    public XMLAttribute[] getAttributes() throws QTException {
        // A zero pointer means no attributes and gives an empty array without reading the list.
        int p = getIntFromPointer(_ID(), 8);
        // Example: identifiers 5, 9, 0 in the list count to 2, giving two views, at indexes 0 and
        // 1, over the same list pointer.
        XMLAttribute[] a = new XMLAttribute[p == 0 ? 0 : count(new XMLAttribute(p)::getNthIdentifier)];
        for (int i = 0; i < a.length; i++) a[i] = new XMLAttribute(p, i);
        return a;
    }

    /** The contents (elements and strings), in the order of the document. */
    public XMLContent[] getContents() throws QTException {
        // The same walk as getAttributes, over the contents pointer at offset 12.
        int p = getIntFromPointer(_ID(), 12);
        XMLContent[] c = new XMLContent[p == 0 ? 0 : count(new XMLContent(p)::getNthIdentifier)];
        for (int i = 0; i < c.length; i++) c[i] = new XMLContent(p, i);
        return c;
    }

    /** The records before the one that ends the list, whose first int is 0. */
    private static int count(IntUnaryOperator nth) {
        int n = 0;
        while (nth.applyAsInt(n) != 0) n++;
        return n;
    }

    private static native int getIntFromPointer(int pointer, int offset);
}
