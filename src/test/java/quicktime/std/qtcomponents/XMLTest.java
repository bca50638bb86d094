/*
 * Checks how XML parse results are read and how parse callbacks are dispatched. Before each test,
 * parsedDocument writes by hand the records the host parser leaves in memory, with element,
 * attribute and content lists joined by addresses, and wraps the root's address in an XMLElement.
 * That lets the getters be checked without any parsing. Callbacks are driven by calling each
 * installed dispatcher directly.
 */
package quicktime.std.qtcomponents;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import quicktime.QTException;
import quicktime.util.QTHandle;
import quicktime.util.QTPointer;

public class XMLTest {
    /**
     * Root element, rebuilt for every test by parsedDocument.
     */
    private XMLElement root;

    /**
     * Lays out what the host's parser makes of
     * {@code <doc text="text" int="-7" pc="50" bool="true" on="off" rgb=".." enum=".." enums=".."
     * lang="en"><item/>hello</doc>}
     * with every name but doc and lang known to it.
     */
    @Before
    public void parsedDocument() throws Exception {
        // Attribute records are 22 bytes: identifier at 0, name address at 4, kind at 8, value
        // from 12, and a value string address at 18.
        QTPointer attrs = records(22, 9);
        // Kind and value pairs for the eight known attributes in document order; the text
        // attribute's value is the address of its string.
        int[][] kindValue = { { 0, cString("text") }, { 1, -7 }, { 2, 50 }, { 4, 1 }, { 8, 0 }, { 16, 0 },
            { 32, 3 }, { 64, 5 } };
        for (int i = 0; i < kindValue.length; i++) {
            // Identifiers run from 1 to 8 in order.
            attrs.setIntAt(22 * i, i + 1);
            attrs.setIntAt(22 * i + 8, kindValue[i][0]);
            attrs.setIntAt(22 * i + 12, kindValue[i][1]);
        }
        // The color attribute, record 5, holds three shorts from offset 12 (0x1111, 0x2222 and
        // 0x3333), which read back as the six bytes checked later.
        for (int c = 0; c < 3; c++) attrs.setShortAt(22 * 5 + 12 + 2 * c, (short) (0x1111 * (c + 1)));
        // Identifier -1 marks lang as unrecognized, so it is read by its name and value string
        // instead.
        attrs.setIntAt(22 * 8, -1);
        attrs.setIntAt(22 * 8 + 4, cString("lang"));
        attrs.setIntAt(22 * 8 + 18, cString("en"));

        // Content records are 20 bytes with the kind at 0; an element record is held inline from
        // offset 4, and a text record keeps its string's address at offset 4.
        QTPointer contents = records(20, 2);
        contents.setIntAt(0, 1);
        contents.setIntAt(4, 9); // the item element, held in the record
        contents.setIntAt(20, 2);
        contents.setIntAt(24, cString("hello"));

        // The root record: identifier -1, the name's address, then the addresses of its attribute
        // list and its content list.
        QTPointer doc = records(16, 1);
        doc.setIntAt(0, -1);
        doc.setIntAt(4, cString("doc"));
        doc.setIntAt(8, attrs._ID());
        doc.setIntAt(12, contents._ID());
        root = new XMLElement(doc._ID());
    }

    @Test
    public void readParseResults() throws Exception {
        assertEquals("doc", root.getName());
        XMLAttribute[] a = root.getAttributes();
        // Nine records are read before the zero record that ends the list.
        assertEquals(9, a.length);
        assertEquals(1, a[0].getIdentifier());
        assertEquals("text", a[0].getCharString());
        assertEquals(-7, a[1].getInteger());
        assertEquals(50, a[2].getPercent());
        assertTrue(a[3].getBoolean());
        assertFalse(a[4].getOnOff());
        byte[] rgb = { 0x11, 0x11, 0x22, 0x22, 0x33, 0x33 };
        assertArrayEquals(rgb, Arrays.copyOf(a[5].getRGBColor().getRGBColor(), 6));
        assertEquals(3, a[6].getEnum());
        assertEquals(5, a[7].getEnum());
        assertTrue(a[8].identifierUnrecognized());
        assertEquals("lang", a[8].getName());
        assertEquals("en", a[8].getValueString());

        XMLContent[] c = root.getContents();
        assertEquals(2, c.length);
        XMLElement child = c[0].getElement();
        assertEquals(9, child.getIdentifier());
        // The inline element's zeroed list addresses give empty arrays.
        assertEquals(0, child.getAttributes().length);
        assertEquals(0, child.getContents().length);
        assertEquals("hello", c[1].getString());
    }

    @Test
    public void wrongKindsAndNamesAreRefused() throws Exception {
        XMLAttribute[] a = root.getAttributes();
        XMLContent[] c = root.getContents();
        // Getters that don't match how a record was filled fail with -50: the root and lang have
        // no identifier, the item element and known attributes have no name, and a value of
        // another kind can't be read as a color or an enum.
        assertError(-50, () -> root.getIdentifier());
        assertError(-50, () -> c[0].getElement().getName());
        assertError(-50, () -> a[0].getName());
        assertError(-50, () -> a[8].getIdentifier());
        assertError(-50, () -> a[8].getValueKind());
        assertError(-50, () -> a[1].getRGBColor());
        assertError(-50, () -> a[5].getEnum());
        assertError(-50, () -> c[1].getElement());
        assertError(-50, () -> c[0].getString());
        // Value getters of the wrong kind throw instead with a message naming the kind.
        ThrowingRunnable[] wrongKind = { () -> a[1].getCharString(), () -> a[0].getInteger(), () -> a[3].getPercent(),
            () -> a[4].getBoolean(), () -> a[3].getOnOff() };
        for (ThrowingRunnable call : wrongKind)
            assertTrue(assertThrows(QTException.class, call).getMessage().contains("kind not attributeValueKind"));
    }

    @Test
    public void parseCallbacksReachEachProc() throws Exception {
        XMLDocument parser = new XMLDocument();
        List<String> seen = new ArrayList<>();
        parser.setStartDocumentHandler(() -> seen.add("start"));
        parser.setEndDocumentHandler(() -> seen.add("end"));
        parser.setStartElementHandler((name, attributes) -> seen.add("<" + name + Arrays.toString(attributes)));
        parser.setEndElementHandler(name -> seen.add("/" + name));
        parser.setCharDataHandler(text -> seen.add("text " + text));
        parser.setPreprocessInstructionHandler((name, attributes) -> seen.add("?" + name + Arrays.toString(attributes)));
        parser.setCommentHandler(text -> { throw new QTException(-2); });
        // Parsing a cleared 4-byte handle returns null.
        assertNull(parser.parse(new QTHandle(4, true), 0x686e646c, 4));

        // Three string addresses plus a zero slot, forming the start element's attribute list.
        QTPointer strings = records(4, 3);
        strings.setIntAt(0, cString("x"));
        strings.setIntAt(4, cString("1"));
        strings.setIntAt(8, cString("y"));
        // Dispatcher indices: 0 start document, 5 instruction, 2 start element, 4 character data,
        // 3 end element, 1 end document, 6 comment.
        assertEquals(0, callback(parser, 0, 0));
        assertEquals(0, callback(parser, 5, cString("xml"), 0, 0));
        assertEquals(0, callback(parser, 2, cString("a"), strings._ID(), 0));
        assertEquals(0, callback(parser, 4, cString("hi"), 0));
        assertEquals(0, callback(parser, 3, cString(""), 0));
        assertEquals(0, callback(parser, 1, 0));
        // The comment handler's QTException comes back as its code, -2, and adds nothing to seen.
        assertEquals(-2, callback(parser, 6, cString("note"), 0));
        // A zero attribute address reaches the handler as null, the three strings arrive followed
        // by an empty fourth entry, and the empty end name gives just a slash.
        assertEquals(Arrays.asList("start", "?xmlnull", "<a[x, 1, y, ]", "text hi", "/", "end"), seen);

        // Keeps the old dispatcher to show that clearing the handler also drops its closure.
        Object comment = handlers(parser)[6];
        parser.setCommentHandler(null);
        assertNull(handlers(parser)[6]);
        assertNull(field(comment, "mMethodClosure"));
    }

    /** Calls the host's callback through the dispatcher installed for a kind of handler. */
    private static int callback(XMLDocument parser, int kind, Object... args) throws Exception {
        // The array slot for a kind holds that kind's dispatcher, whose methodName field names the
        // method callBack invokes.
        Object dispatcher = handlers(parser)[kind];
        return (Integer) callBack(dispatcher, (String) field(dispatcher, "methodName"), args);
    }

    private static Object[] handlers(XMLDocument parser) throws Exception {
        return (Object[]) field(parser, "handlers");
    }

    /** count records of size bytes in one cleared block, and after them a zero one that ends the list. */
    private static QTPointer records(int size, int count) throws QTException {
        // For the attribute list this is 22 × (9 + 1) = 220 bytes.
        return kept(new QTPointer(size * (count + 1), true));
    }
}
