/*
 * Plays the host calling the callback dispatchers of movies and movie controllers. It checks that
 * raw host arguments reach the Java listeners converted and that listener answers return to the
 * host. Dispatchers are fetched from the object's fields through helpers. Removing a callback
 * clears that field, and a one-shot or replaced callback clears the dispatcher's closure. The
 * action-filter test walks actions whose parameter is a plain value, then actions whose parameter
 * points into a 64-byte block, where values the listener changes must show up in that block
 * afterwards.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.clocks.TimeRecord;
import quicktime.util.QTPointer;
import quicktime.util.QTUtils;
import quicktime.util.StringHandle;

public class CallbacksTest {
    @Test
    public void movieCallbacksReachTheirListeners() throws Exception {
        final Movie movie = new Movie();
        final List<Object> seen = new ArrayList<Object>();
        movie.setProgressProc(new MovieProgress() {
            public int execute(Movie m, int message, int op, float percent) {
                seen.addAll(Arrays.asList(m, message, op, percent));
                return 7;
            }
        });
        // 0x8000 as a 16.16 fixed percent is 0.5, and the listener's answer of 7 comes back
        // narrowed to a short.
        assertEquals((short) 7, callBack(dispatcher(movie, "progress"), "movieProgress", 0, (short) 1, (short) 2, 0x8000, 0));
        assertEquals(Arrays.asList(movie, 1, 2, 0.5f), seen);
        movie.removeProgressProc();
        assertNull(field(movie, "progress"));

        movie.prePreroll(0, 1, new MoviePrePreroll() {
            public void execute(Movie m, int err) {
                seen.add(err);
            }
        });
        Object d = dispatcher(movie, "prePreroll");
        // The error arrives as the short -108 and reaches the listener as an int.
        callBack(d, "moviePrePrerollCompleteProc", 0, (short) -108, 0);
        assertEquals(-108, seen.get(seen.size() - 1));
        // The pre-preroll callback fires once, so its dispatcher drops the closure after the first
        // call.
        assertNull("one-shot", field(d, "mMethodClosure"));

        movie.setDrawingCompleteProc(0, new MovieDrawingComplete() {
            public int execute(Movie m) {
                return m == movie ? 3 : 0;
            }
        });
        // The listener answers 3 only when handed this same Movie object, so the dispatcher must
        // map back to this instance.
        assertEquals((short) 3, callBack(dispatcher(movie, "drawingComplete"), "movieDrawingCompleteProc", 0, 0));
        movie.removeDrawingCompleteProc();

        movie.setExecuteWiredActionsProc(new ExecutingWiredAction() {
            public short execute(Movie m, int flags, AtomContainer actions) {
                return (short) (flags + actions._ID());
            }
        });
        // Flags 4 plus the container's native ID 42 give 46.
        assertEquals((short) 46, callBack(dispatcher(movie, "wiredActions"), "executeWiredActions", 0, 0, 4, 42));
        movie.removeExecuteWiredActionsProc();
        assertNull(field(movie, "wiredActions"));
    }

    @Test
    public void idleCallbackIsInstalledAndRemoved() throws Exception {
        NextTaskNeededSooner tns = new NextTaskNeededSooner() {
            public int execute(int duration, int flags) {
                return duration + flags;
            }
        };
        Movie.installNextTaskNeededSoonerCallback(tns, 600, 1);
        // Dispatchers are kept in a class-wide map keyed by the listener.
        Object first = dispatcher(Movie.class, "idleCallbacks", tns);
        Movie.installNextTaskNeededSoonerCallback(tns, 600, 1);
        assertNull("a second install uninstalls the first", field(first, "mMethodClosure"));
        Object d = dispatcher(Movie.class, "idleCallbacks", tns);
        // Duration 10 plus flags 2 gives 12.
        assertEquals((short) 12, callBack(d, "NewQTNextTaskNeededSoonerCallbackProc", 10, 2, 99));
        Movie.uninstallNextTaskNeededSoonerCallback(tns);
        // Uninstalling removes the map entry and also clears the closure.
        assertNull(((java.util.Map) field(Movie.class, "idleCallbacks")).get(tns));
        assertNull(field(d, "mMethodClosure"));
    }

    /** Records what each action brings and answers true. */
    static class Recorder extends ActionFilter {
        /**
         * Values handed to the filter, in call order; cleared before each check.
         */
        List<Object> seen = new ArrayList<Object>();

        boolean see(Object... what) {
            seen.addAll(Arrays.asList(what));
            return true;
        }
        public boolean execute(MovieController mc, int action) { return see(action); }
        public boolean execute(MovieController mc, int action, float v) { return see(action, v); }
        public boolean execute(MovieController mc, int action, int v) { return see(action, v); }
        public boolean execute(MovieController mc, int action, boolean v) { return see(action, v); }
        /**
         * The array overloads are in/out: the float is set to 2, the int incremented and the
         * boolean flipped, and the test reads these changes back from host memory.
         */
        public boolean execute(MovieController mc, int action, float[] v) { v[0] = 2; return see(action); }
        public boolean execute(MovieController mc, int action, int[] v) { v[0]++; return see(action); }
        public boolean execute(MovieController mc, int action, boolean[] v) { v[0] = !v[0]; return see(action); }
        public boolean execute(MovieController mc, int action, TimeRecord t) { return see(action, t.getScale()); }
        public boolean execute(MovieController mc, int action, int v, StringHandle s) { return see(action, v, s.toString()); }
        public boolean execute(MovieController mc, int action, TimeRecord t, String s) { return see(action, t.getScale(), s); }
        public boolean execute(MovieController mc, int action, QDPoint p) { return see(action, p.getXF(), p.getYF()); }
        public boolean execute(MovieController mc, QDRect r) { return see(r.getX(), r.getWidth()); }
        public boolean execute(MovieController mc, int action, ResolvedQTEventSpec s) { return see(action, s.getIntAt(8)); }
        public boolean execute(MovieController mc, int action, QTGetExternalMovieRecord r) { return see(action, r.getIntAt(8)); }
        /**
         * A null atom is recorded as null rather than as an ID.
         */
        public boolean execute(MovieController mc, int action, AtomContainer c, Atom a) { return see(action, c._ID(), a == null ? null : a._ID()); }
        public boolean execute(MovieController mc, int action, StringHandle s) {
            try {
                return see(action, s.toJavaString());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void actionFilterGetsEachActionsParameter() throws Exception {
        MovieController mc = new MovieController(new Movie(), new QDRect(0, 0, 16, 16), 0);
        Recorder r = new Recorder();
        mc.setActionFilter(r, false);
        Object d = dispatcher(mc, "filter");
        QTPointer p = new QTPointer(64, true);
        int at = p._ID();
        Object[][] calls = { // action, params, answer, what the filter sees
            { 1, 0, 0 }, { 2, 0, 1, 2 }, { 5, 0, 0 }, { 8, 0x18000, 1, 8, 1.5f }, { 14, 0x180, 1, 14, 1.5f },
            { 18, -3, 1, 18, -3 }, { 21, 5, 1, 21, true }, { 12, 0, 0 }, { 67, 0x50002, 1, 67, 2f, 5f },
        };
        for (Object[] c : calls) {
            r.seen.clear();
            // The action number goes to the host entry as a short.
            assertEquals(c[2], callBack(d, "mcFilterProc", 0, (short) (int) (Integer) c[0], c[1], 0));
            assertEquals(Arrays.asList(c).subList(3, c.length), r.seen);
        }

        // With a real pointer, action 12 reads a time record whose scale sits at offset 8, so the
        // filter is reached and answers 1.
        p.setIntAt(8, 600); // a time record's scale
        assertEquals(1, callBack(d, "mcFilterProc", 0, (short) 12, at, 0));
        // Action 15 passes an 8.8 fixed value; the filter sets it to 2, which is written back in
        // the same form.
        p.setShortAt(0, QTUtils.X2ShortFix(0.5f));
        callBack(d, "mcFilterProc", 0, (short) 15, at, 0);
        assertEquals(2f, QTUtils.ShortFix2X(p.getShortAt(0)), 0);
        p.setByteAt(0, (byte) 0);
        // A zero byte flag is flipped to 1 and stored back.
        callBack(d, "mcFilterProc", 0, (short) 22, at, 0);
        assertEquals(1, p.getByteAt(0));
        p.setIntAt(0, 41);
        // 41 is incremented to 42 in place.
        callBack(d, "mcFilterProc", 0, (short) 39, at, 0);
        assertEquals(42, p.getIntAt(0));
        // Action 42 writes the filter's 2 back as a 16.16 fixed value.
        callBack(d, "mcFilterProc", 0, (short) 42, at, 0);
        assertEquals(2f, QTUtils.Fix2X(p.getIntAt(0)), 0);
        QTPointer rect = new QTPointer(new QDRect(3, 4, 10, 20).getRect());
        r.seen.clear();
        // The rectangle's x of 3 and width of 10 reach the filter, and a null rectangle pointer
        // answers 0.
        callBack(d, "mcFilterProc", 0, (short) 25, rect._ID(), 0);
        assertEquals(Arrays.asList(3, 10), r.seen);
        assertEquals(0, callBack(d, "mcFilterProc", 0, (short) 25, 0, 0));

        // A Pascal string: length byte 3, then "abc" and a zero, so the byte after the length
        // begins a C string.
        QTPointer text = new QTPointer(new byte[] { 3, 'a', 'b', 'c', 0 });
        p.setIntAt(0, 7);
        p.setIntAt(4, text._ID() + 1); // "abc", a C string
        p.setIntAt(8, 1000);
        // Action 59 takes a string handle; 68 a Pascal string pointer; 69 a block with an int and
        // a C string pointer; 63 and 70 records whose int at offset 8 is 1000.
        Object[][] pointerCalls = {
            { 59, new StringHandle("url", 1)._ID(), 59, "url" }, { 68, text._ID(), 68, "abc" },
            { 69, at, 69, 7, "quicktime.std.movies.MoviesDispatcher$AFStringHandle[abc]" },
            { 63, at, 63, 1000 }, { 70, at, 70, 1000 },
        };
        for (Object[] c : pointerCalls) {
            r.seen.clear();
            assertEquals(1, callBack(d, "mcFilterProc", 0, (short) (int) (Integer) c[0], c[1], 0));
            assertEquals(Arrays.asList(c).subList(2, c.length), r.seen);
        }
        p.setIntAt(0, text._ID()); // a Pascal string, then a time record at 4 (scale at 12)
        p.setIntAt(12, 30);
        r.seen.clear();
        callBack(d, "mcFilterProc", 0, (short) 71, at, 0);
        assertEquals(Arrays.asList(71, 30, "abc"), r.seen);
        // Action 72 reads a container ID at 0 and an atom at 4, and a zero atom reaches the filter
        // as null.
        p.setIntAt(0, 77);
        p.setIntAt(4, 0);
        r.seen.clear();
        callBack(d, "mcFilterProc", 0, (short) 72, at, 0);
        assertEquals(Arrays.asList(72, 77, null), r.seen);

        // With true as the second argument a new dispatcher is made, and action 1 with a zero
        // parameter now reaches the filter and answers 1.
        mc.setActionFilter(r, true);
        r.seen.clear();
        assertEquals(1, callBack(dispatcher(mc, "filter"), "mcFilterProc", 0, (short) 1, 0, 0));
        assertEquals(Arrays.asList(1), r.seen);
        mc.removeActionFilter();
        assertNull(field(mc, "filter"));
    }
}
