/*
 * Checks that each StreamNotifyProc overload is reached with decoded arguments when the
 * presentation's notification dispatcher is called with a request type and a native info pointer.
 * Notes logs every notification as the request type's four characters followed by its arguments,
 * then returns the request type, so the dispatcher's result shows the proc's answer got back. Info
 * records are built with record(), a native block of ints whose _ID is passed as the pointer. The
 * remaining tests check that presentations, streams and sourcers get distinct nonzero native IDs.
 */
package quicktime.streaming;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import quicktime.QTException;
import quicktime.std.comp.Component;
import quicktime.util.QTPointer;
import quicktime.util.QTUtils;

public class StreamingTest {
    /** Writes down each notification and answers with its request type. */
    private static class Notes implements StreamNotifyProc {
        /**
         * Holds one entry per notification, in arrival order; the first test compares it whole at
         * the end.
         */
        final List<String> seen = new ArrayList<>();

        int note(int requestType, Object... args) {
            seen.add(QTUtils.fromOSType(requestType) + Arrays.toString(args));
            return requestType;
        }
        public int execute(int r) { return note(r); }
        public int execute(int r, int a, int b) { return note(r, a, b); }
        public int execute(int r, int a, int b, long d) { return note(r, a, b, d); }
        /**
         * Here the extra int comes before the request type; note puts r first, so the log reads
         * request type, c, s, e.
         */
        public int execute(int c, int r, String s, int e) { return note(r, c, s, e); }
        public int execute(int r, Presentation p) { return note(r, p._ID()); }
        public int execute(int r, Stream s) { return note(r, s._ID()); }
        public int execute(int r, StatusParams s) {
            return note(r, s.getStatus(), s.getStatusString(), s.getDetailedStatus(), s.getDetailedStatusString());
        }
        public int execute(int r, Stream s, Component c) { return note(r, s._ID(), c); }
        public int execute(int r, String s) { return note(r, s); }
    }

    @Test
    public void eachNotificationReachesTheProc() throws Exception {
        Notes notes = new Notes();
        QTPointer sdp = new QTPointer(new byte[] { 'v', '=', '0' });
        // The SDP text goes in as a native pointer, and the Notes instance is the proc the
        // dispatcher will call.
        Presentation pres = new Presentation(QTUtils.toOSType("sdp "), sdp, 0, 600, notes);
        assertTrue(pres._ID() != 0);
        Object dispatcher = field(pres, "dispatcher");

        // record fields wider than a byte reach the proc whole
        int late = cString("late"), ok = cString("ok"), slow = cString("slow");
        String[] noParams = { "meta", "null", "pdon", "prcb", "prcd", "prch", "newp" };
        // These request types carry no info, so they are logged with an empty argument list.
        for (String r : noParams) send(dispatcher, r, 0);
        // 70000 needs more than 16 bits, so this shows the second field is read as a full int.
        send(dispatcher, "bwal", record(300, 70000));
        int dura = record(1000, 2000, 0, 0);
        // This wraps the same 16-byte block by its ID and overwrites bytes 8 to 15, so the third
        // value the proc gets is the long 1L << 40 = 1099511627776.
        new QTPointer(dura, 16, null).setLongAt(8, 1L << 40);
        send(dispatcher, "dura", dura);
        int err = QTUtils.toOSType("err ");
        // 9 is passed as the first callback argument; it reaches the proc as c and appears second
        // in the log.
        assertEquals(err, callBack(dispatcher, "notifyProc", 9, err, record(late, -5000), 0));
        // This info is not read as a record: 1234 comes back as the ID of the object the proc
        // receives.
        send(dispatcher, "nprs", 1234);
        send(dispatcher, "xprs", 1234);
        String[] ofStream = { "pack", "pvak", "sack", "stcb", "stcd", "xack", "stgn", "stnw" };
        for (String r : ofStream) send(dispatcher, r, 5678);
        // The record holds status 2, a C string, detailed status 70000 and another C string; the
        // trailing 0 does not appear in the log.
        send(dispatcher, "stat", record(2, ok, 70000, slow, 0));
        // Only the stream ID is given, and the proc's component argument arrives as null.
        send(dispatcher, "stch", record(5678));
        // The string the proc gets is read through the record's second int; the leading 4 is not
        // logged.
        send(dispatcher, "url ", record(4, cString("rtsp")));
        // An unknown request type is answered with 0 and is not logged.
        assertEquals(0, callBack(dispatcher, "notifyProc", 0, QTUtils.toOSType("zzzz"), 0, 0));

        List<String> expected = new ArrayList<>();
        for (String r : noParams) expected.add(r + "[]");
        expected.addAll(Arrays.asList("bwal[300, 70000]", "dura[1000, 2000, 1099511627776]", "err [9, late, -5000]",
            "nprs[1234]", "xprs[1234]"));
        for (String r : ofStream) expected.add(r + "[5678]");
        expected.addAll(Arrays.asList("stat[2, ok, 70000, slow]", "stch[5678, null]", "url [rtsp]"));
        assertEquals(expected, notes.seen);
    }

    @Test
    public void streamOfAPresentation() throws Exception {
        QTPointer sdp = new QTPointer(new byte[] { 'v', '=', '0' });
        Presentation pres = new Presentation(QTUtils.toOSType("sdp "), sdp, 0, 0, new Notes());
        Stream stream = new Stream(pres, QTUtils.toOSType("vide"), sdp);
        // the new stream comes back through the out-parameter array
        assertTrue(stream._ID() != 0);
        // A second stream of the same presentation gets its own native ID.
        assertTrue(new Stream(pres, QTUtils.toOSType("soun"), sdp, 1)._ID() != stream._ID());
        assertNotNull(stream.getPresentation());
        // A null SDP pointer fails with NullPointerException.
        assertThrows(NullPointerException.class, () -> new Stream(pres, 0, null));
    }

    @Test
    public void sourcer() throws Exception {
        int rtp = QTUtils.toOSType("rtp ");
        Sourcer sourcer = new Sourcer(QTUtils.toOSType("srcr"), rtp, 0, new SourcerInitParams(new byte[20]));
        assertTrue(sourcer._ID() != 0);
        // Copying a sourcer yields an object with its own native ID.
        assertTrue(new Sourcer(sourcer)._ID() != sourcer._ID());
    }

    private static void send(Object dispatcher, String requestType, int info) throws Exception {
        int r = QTUtils.toOSType(requestType);
        // Notes echoes the request type, so the dispatcher must return it unchanged; the first
        // argument is always 0 here.
        assertEquals(r, callBack(dispatcher, "notifyProc", 0, r, info, 0));
    }

    /** A native block of the given ints. */
    private static int record(int... values) throws QTException {
        // The block takes 4 bytes per int and goes through kept before use; its _ID is what the
        // callbacks take as the info pointer.
        QTPointer p = kept(new QTPointer(4 * values.length, true));
        p.copyFromArray(0, values, 0, values.length);
        return p._ID();
    }
}
