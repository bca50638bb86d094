/*
 * Checks the session's registry of native objects. Objects made while a session is open are
 * members, explicit disposal removes them, and closing the session disposes the rest in a fixed
 * order. The order is read back through disposal, which reads the sequence number held in the word
 * just before each object's block. Two native functions are linked into the class so a test can
 * dispose an object behind the session's back and check that the resulting failure stops none of
 * the later disposals.
 */
package quicktime;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quicktime.jdirect.QTNative;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.sound.SPBDevice;
import quicktime.sound.SndChannel;
import quicktime.std.comp.Component;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.music.AtomicInstrument;
import quicktime.std.music.NoteAllocator;
import quicktime.std.music.NoteChannel;
import quicktime.std.sg.SGDeviceList;
import quicktime.std.sg.SGSoundChannel;
import quicktime.std.sg.SequenceGrabber;
import quicktime.util.QTPointer;

public class QTObjectManagementTest {
    static {
        // Binds this class's static native methods; it runs in the static initializer, so they are
        // linked before any test calls them.
        QTNative.linkNativeMethods(QTObjectManagementTest.class);
    }

    /** Disposes an object behind the session's back, so that the session's own disposal fails. */
    private static native short CloseComponent(int component);
    /**
     * Disposes a note channel directly, like CloseComponent above.
     */
    private static native int NADisposeNoteChannel(int allocator, int channel);

    /**
     * Every test works inside a freshly opened session, which the method after each test closes
     * again.
     */
    @Before
    public void open() throws QTException {
        QTSession.open();
    }

    @After
    public void close() {
        QTSession.close();
    }

    /**
     * When the host disposed the object: 1 for its first disposal, 2 for the next and so on, 0
     * while the object lives. The stand-in keeps that count in the word before the object's block.
     */
    private static int disposal(QTObject obj, int id) {
        int word = new QTPointer(id - 4, 4, obj).getIntAt(0);
        // The top bit marks a disposed object and the other bits hold its number: a word of
        // 0x80000003 gives 3, while any non-negative word gives 0.
        return word < 0 ? word & 0x7fffffff : 0;
    }

    private static int disposal(QTObject obj) {
        return disposal(obj, obj._ID());
    }

    @Test
    public void closingTheSessionDisposesWhatIsLeftInItsOrder() throws QTException {
        QDGraphics world = new QDGraphics(32, new QDRect(0, 0, 2, 2));
        Movie movie = new Movie();
        QTObject[] others = { new SndChannel(0, 0), new SPBDevice("", 0), new MovieController(movie, new QDRect(0, 0, 2, 2), 0) };
        NoteAllocator allocator = new NoteAllocator();
        NoteChannel channel = new AtomicInstrument().newNoteChannel(allocator, 1);
        SGDeviceList devices = new SGSoundChannel(new SequenceGrabber()).getDeviceList(0);
        ImageDescription description = new ImageDescription(0);
        // The id is saved first because dispose sets _ID to 0, as the next lines check.
        int described = description._ID();
        assertTrue(QTObjectManagement.isMember(world._ID()) && QTObjectManagement.isMember(movie._ID())
                   && QTObjectManagement.isMember(channel._ID()) && QTObjectManagement.isMember(described));

        description.dispose();
        assertFalse(QTObjectManagement.isMember(described));
        assertEquals(0, description._ID());
        assertTrue(disposal(description, described) > 0);

        QTSession.close();
        assertFalse(QTObjectManagement.isMember(world._ID()) || QTObjectManagement.isMember(movie._ID()));
        // first is the later of the two earliest disposals, so every later check requires its
        // object to come after both the channel and the device list.
        int first = Math.max(disposal(channel), disposal(devices));
        // Both of these come after the description, which was disposed explicitly before the
        // session closed.
        assertTrue(Math.min(disposal(channel), disposal(devices)) > disposal(description, described));
        assertTrue(first < disposal(allocator));
        assertTrue(disposal(allocator) < disposal(movie));
        for (QTObject other : others)
            assertTrue(first < disposal(other) && disposal(other) < disposal(movie));
        assertTrue(disposal(movie) < disposal(world));
    }

    @Test
    public void aFailedDisposalStopsNothing() throws QTException {
        NoteAllocator allocator = new NoteAllocator();
        Component gone = new NoteAllocator();
        // The component is closed natively, so its later dispose fails with -50, yet its ID is
        // still cleared.
        CloseComponent(gone._ID());
        try {
            gone.dispose();
            fail("disposing what the host no longer has fails");
        } catch (QTException e) {
            assertEquals(-50, e.errorCode());
        }
        assertEquals(0, gone._ID());

        NoteChannel channel = new AtomicInstrument().newNoteChannel(allocator, 1);
        // The channel is disposed natively, so the session's own disposal of it fails; the movie
        // and the allocator must still be disposed afterwards.
        NADisposeNoteChannel(allocator._ID(), channel._ID());
        Movie movie = new Movie();
        QTSession.close();
        assertTrue(disposal(movie) > 0 && disposal(allocator) > 0);
    }
}
