package quicktime;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quicktime.jdirect.QTNative;
import quicktime.std.comp.Component;
import quicktime.std.image.ImageDescription;
import quicktime.std.movies.Movie;
import quicktime.std.music.AtomicInstrument;
import quicktime.std.music.NoteAllocator;
import quicktime.std.music.NoteChannel;
import quicktime.std.sg.SGDeviceList;
import quicktime.std.sg.SGSoundChannel;
import quicktime.std.sg.SequenceGrabber;
import quicktime.util.QTHandle;

public class QTObjectManagementTest {
    static {
        QTNative.linkNativeMethods(QTObjectManagementTest.class);
    }

    /** Disposes an object behind the session's back, so that the session's own disposal fails. */
    private static native short CloseComponent(int component);
    private static native int NADisposeNoteChannel(int allocator, int channel);

    @Before
    public void open() throws QTException {
        QTSession.open();
    }

    @After
    public void close() {
        QTSession.close();
    }

    /** The size of the block behind an object's id: 0 once the host has disposed the object. */
    private static int blockSize(QTObject obj) {
        return new QTHandle(obj._ID(), obj, false).getSize();
    }

    @Test
    public void closingTheSessionDisposesWhatIsLeft() throws QTException {
        QTHandle handle = new QTHandle(16, true);
        QTHandle view = new QTHandle(handle._ID(), handle, false);
        Movie movie = new Movie();
        NoteAllocator allocator = new NoteAllocator();
        NoteChannel channel = new AtomicInstrument().newNoteChannel(allocator, 1);
        SGDeviceList devices = new SGSoundChannel(new SequenceGrabber()).getDeviceList(0);
        ImageDescription description = new ImageDescription(0);
        int described = description._ID();
        assertTrue(QTObjectManagement.isMember(handle._ID()) && QTObjectManagement.isMember(movie._ID())
                   && QTObjectManagement.isMember(channel._ID()) && QTObjectManagement.isMember(described));

        description.dispose();
        assertFalse(QTObjectManagement.isMember(described));
        assertEquals(0, description._ID());

        QTSession.close();
        assertFalse(QTObjectManagement.isMember(handle._ID()) || QTObjectManagement.isMember(movie._ID()));
        assertEquals(0, view.getSize());
        assertEquals(0, blockSize(movie));
        assertEquals(0, blockSize(channel));
        assertEquals(0, devices.getSize());
        assertEquals(0, blockSize(allocator));
    }

    @Test
    public void aFailedDisposalStopsNothing() throws QTException {
        NoteAllocator allocator = new NoteAllocator();
        Component gone = new NoteAllocator();
        CloseComponent(gone._ID());
        try {
            gone.dispose();
            fail("disposing what the host no longer has fails");
        } catch (QTException e) {
            assertEquals(-50, e.errorCode());
        }
        assertEquals(0, gone._ID());

        NoteChannel channel = new AtomicInstrument().newNoteChannel(allocator, 1);
        NADisposeNoteChannel(allocator._ID(), channel._ID());
        Movie movie = new Movie();
        QTSession.close();
        assertEquals(0, blockSize(movie));
        assertEquals(0, blockSize(allocator));
    }
}
