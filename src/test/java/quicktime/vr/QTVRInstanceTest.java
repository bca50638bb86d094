/*
 * Checks how QTVRInstance routes native QTVR callbacks to Java procs. Each installed proc is held
 * by a dispatcher stored in the instance's procs table, under a name or, for interceptors, under
 * the selector. The tests call a dispatcher's callback method with raw IDs, and the procs log what
 * they receive into seen, which is shared across calls. For intercepts, a hand-built native record
 * carries the selector and parameters. QTVRInterceptRecord is checked to read and write only the
 * parameter its selector has, and the one-byte cancel block receives the cancel flag that results.
 */
package quicktime.vr;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import quicktime.QTException;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.Track;
import quicktime.util.QTPointer;
import quicktime.util.QTUtils;

public class QTVRInstanceTest {
    /**
     * Filled by the procs and interceptors; intercept() clears it before each call.
     */
    private final List<Object> seen = new ArrayList<>();
    /**
     * A native byte that the dispatchers write the cancel flag into.
     */
    private final QTPointer cancel = new QTPointer(1, true);

    /**
     * The QTPointer initialiser above can throw QTException, so the constructor declares it.
     */
    public QTVRInstanceTest() throws QTException {}

    private static QTVRInstance vr() throws Exception {
        Movie movie = new Movie();
        // A fresh movie supplies the track and, over the same 320 by 240 area, the controller.
        return new QTVRInstance(new Track(movie, 320, 240, 0), new MovieController(movie, new QDRect(0, 0, 320, 240), 0));
    }

    @Test
    public void nodeHotSpotAndImagingCallbacksReachTheirProcs() throws Exception {
        final QTVRInstance vr = vr();
        // Each proc logs its arguments, with v == vr showing the same instance comes back, and
        // returns its own number so the dispatcher's result can be matched.
        vr.setEnteringNodeProc((v, node) -> { seen.add(Arrays.asList(v == vr, node)); return 1; }, 0);
        vr.setLeavingNodeProc((v, from, to, c) -> {
            seen.add(Arrays.asList(v == vr, from, to));
            // The proc cancels leaving only when heading to node 3.
            c[0] = to == 3;
            return 2;
        }, 0);
        vr.setMouseOverHotSpotProc((v, id, flags) -> { seen.add(Arrays.asList(v == vr, id, flags)); return 3; }, 0);
        vr.setPrescreenImagingCompleteProc((v, port) -> { seen.add(Arrays.asList(v == vr, port != null)); return 4; }, 0);

        // The proc's int result comes back from the dispatcher as a short.
        assertEquals((short) 1, callBack(dispatcher(vr, "procs", "entering"), "enteringProc", 0, 12, 0));
        Object leaving = dispatcher(vr, "procs", "leaving");
        // Going from 12 to 3, the proc sets its flag and the dispatcher writes 1 into cancel.
        assertEquals((short) 2, callBack(leaving, "leavingProc", 0, 12, 3, cancel._ID(), 0));
        assertEquals(1, cancel.getByteAt(0));
        callBack(leaving, "leavingProc", 0, 12, 4, cancel._ID(), 0);
        assertEquals("written back either way", 0, cancel.getByteAt(0));
        assertEquals((short) 3, callBack(dispatcher(vr, "procs", "hotSpot"), "hotSpotProc", 0, 9, 1, 0));
        assertEquals((short) 4, callBack(dispatcher(vr, "procs", "imaging"), "imagingComplete", 0, 0));
        assertEquals(Arrays.asList(Arrays.asList(true, 12), Arrays.asList(true, 12, 3), Arrays.asList(true, 12, 4),
            Arrays.asList(true, 9, 1), Arrays.asList(true, true)), seen);

        // a new proc replaces the old one, whose closure is dropped; null removes the proc
        Object entering = dispatcher(vr, "procs", "entering");
        vr.setEnteringNodeProc((v, node) -> 0, 0);
        assertNull(field(entering, "mMethodClosure"));
        Object now = dispatcher(vr, "procs", "entering");
        assertNotSame(entering, now);
        vr.setEnteringNodeProc(null, 0);
        // Null removes the table entry and also releases the second dispatcher's closure.
        assertNull(((Hashtable) field(vr, "procs")).get("entering"));
        assertNull(field(now, "mMethodClosure"));
    }

    /** Hands the record at rec, with the selector, to the interceptor installed for it. */
    private QTVRInterceptRecord intercept(QTVRInstance vr, QTPointer rec, int selector) throws Exception {
        seen.clear();
        // Offset 4 of the record holds the selector.
        rec.setIntAt(4, selector);
        // 2 is neither flag value, so the check after a call shows whether the dispatcher wrote
        // the flag.
        cancel.setByteAt(0, (byte) 2);
        callBack(dispatcher(vr, "procs", selector), "interceptProc", vr._ID(), rec._ID(), 0, cancel._ID());
        // The interceptor adds only the record, so the first entry is it; an empty list means the
        // interceptor was not called.
        return seen.isEmpty() ? null : (QTVRInterceptRecord) seen.get(0);
    }

    @Test
    public void interceptRecordsForEachSelector() throws Exception {
        QTVRInstance vr = vr();
        QTVRInterceptor interceptor = (v, r) -> seen.add(r) && r.getSelector() >= 0x200A; // cancels hot spot clicks
        // The interceptor is installed for 0x2004 as well, though that selector is not passed on
        // to it below.
        for (int selector : new int[] { 0x2000, 0x2001, 0x2002, 0x2003, 0x200A, 0x200B, 0x2004 })
            vr.installInterceptProc(selector, interceptor, 0);
        QTPointer rec = new QTPointer(44, true), param = new QTPointer(8, true), type = new QTPointer(4, true);
        // Offset 16 holds the parameter count and offset 20 the first parameter, here a pointer to
        // two floats.
        rec.setIntAt(16, 1);
        rec.setIntAt(20, param._ID());
        param.setIntAt(0, Float.floatToIntBits(1.5f));
        param.setIntAt(4, Float.floatToIntBits(-2f));

        for (int selector : new int[] { 0x2000, 0x2001 }) {
            // Pan (0x2000) and tilt (0x2001) read the angle as the first float, 1.5, and are not
            // cancelled.
            final QTVRInterceptRecord r = intercept(vr, rec, selector);
            assertEquals(1.5f, r.getAngle(), 0);
            assertEquals(1, r.getParamCount());
            // another selector's parameter is refused
            assertError(-50, () -> r.getFieldOfView());
            assertError(-50, () -> r.getHotSpotID());
            assertTrue(r.toString().contains(selector == 0x2000 ? "pan angle (Radians)=1.5" : "tilt angle (Radians)=1.5"));
            assertEquals(0, cancel.getByteAt(0));
        }
        final QTVRInterceptRecord fov = intercept(vr, rec, 0x2002);
        // The field of view is written through the parameter pointer into the first float.
        fov.setFieldOfView(0.5f);
        assertEquals(0.5f, param.getFloatAt(0), 0);
        assertEquals(0.5f, fov.getFieldOfView(), 0);
        assertError(-50, () -> fov.setAngle(1));
        assertError(-50, () -> fov.getViewCenter());

        final QTVRInterceptRecord center = intercept(vr, rec, 0x2003);
        // The centre reads both floats: 0.5 left by the field-of-view write, and -2.
        QDPoint p = center.getViewCenter();
        assertEquals(Arrays.asList(0.5f, -2f), Arrays.asList(p.getXF(), p.getYF()));
        // Setting the centre writes 3 and 4 as floats.
        center.setViewCenter(new QDPoint(3, 4));
        assertEquals(Arrays.asList(3f, 4f), Arrays.asList(param.getFloatAt(0), param.getFloatAt(4)));
        assertError(-50, () -> center.setFieldOfView(1));

        // hot spots: the ID is the parameter itself, the type is reached through the second one
        rec.setIntAt(20, 42);
        rec.setIntAt(24, type._ID());
        type.setIntAt(0, QTUtils.toOSType("link"));
        // Selector 0x200A carries only the ID.
        final QTVRInterceptRecord id = intercept(vr, rec, 0x200A);
        assertEquals(42, id.getHotSpotID());
        id.setHotSpotID(43);
        assertEquals(43, rec.getIntAt(20));
        assertError(-50, () -> id.getHotSpotType());
        assertError(-50, () -> id.setHotSpotType(0));
        assertError(-50, () -> id.setViewCenter(new QDPoint(0, 0)));
        assertEquals("cancelled", 1, cancel.getByteAt(0));
        // Selector 0x200B adds the type, so both can be read; 43 is the ID set just above.
        QTVRInterceptRecord click = intercept(vr, rec, 0x200B);
        assertEquals(43, click.getHotSpotID());
        assertTrue(click.toString().endsWith("hot spot ID=43,hotSpotType='link']"));
        // The type is written through the pointer at offset 24.
        click.setHotSpotType(QTUtils.toOSType("undf"));
        assertEquals(QTUtils.toOSType("undf"), type.getIntAt(0));

        assertNull("only the known selectors reach the interceptor", intercept(vr, rec, 0x2004));
        // Even though the interceptor is not called, the dispatcher writes 0 over the preset 2.
        assertEquals(0, cancel.getByteAt(0));

        Object pan = dispatcher(vr, "procs", 0x2000);
        // Null uninstalls the 0x2000 interceptor and releases its dispatcher's closure.
        vr.installInterceptProc(0x2000, null, 0);
        assertNull(field(pan, "mMethodClosure"));
    }
}
