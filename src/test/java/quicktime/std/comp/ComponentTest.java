/*
 * Looks up a component by description, reads its description back and opens it in several ways. It
 * then checks the description record's copy, text form and serialisation. Only one registered
 * component matches the IMDC/RAW description, so continuing the search past it ends with null.
 */
package quicktime.std.comp;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.TestSupport;
import quicktime.std.StdQTException;

public class ComponentTest {
    static final int IMDC = 0x696d6463, RAW = 0x72617720;

    @Test
    public void findDescribeAndOpen() throws Exception {
        ComponentDescription wanted = new ComponentDescription(IMDC, RAW, 0, 0, 0);
        ComponentIdentifier found = ComponentIdentifier.find(wanted);
        assertNotNull(found);
        assertNull(ComponentIdentifier.find(found, wanted));

        ComponentDescription info = found.getInfo();
        // The description is built once and the same object is returned on later calls.
        assertSame(info, found.getInfo());
        assertEquals(IMDC, info.getType());
        assertEquals(RAW, info.getSubType());
        assertNull(info.getInformationString());

        assertTrue(new Component(found)._ID() != 0);
        assertTrue(new Component(IMDC, RAW)._ID() != 0);
        assertTrue(new Component(found, IMDC)._ID() != 0);
        // Opening by identifier with RAW instead of IMDC as the second argument fails with error
        // -3000.
        assertEquals(-3000, assertThrows(StdQTException.class, () -> new Component(found, RAW)).errorCode());
    }

    @Test
    public void descriptionRecord() throws Exception {
        ComponentDescription d = new ComponentDescription(IMDC, RAW, 0x6170706c, 1, 2);
        ComponentDescription copy = (ComponentDescription) d.clone();
        // Changing the clone leaves the original's type as it was.
        copy.setType(0);
        assertEquals(IMDC, d.getType());
        assertTrue(d.toString().endsWith("[type=imdc,subType=raw ,manufacturer=appl,flags=1]"));

        ComponentIdentifier found = ComponentIdentifier.find(d);
        // The round trip carries manufacturer, flags and mask, while the name stays null.
        ComponentDescription back = TestSupport.roundTrip(found.getInfo());
        assertEquals(0x6170706c, back.getManufacturer());
        assertEquals(1, back.getFlags());
        assertEquals(2, back.getMask());
        assertNull(back.getName());
    }
}
