/*
 * Checks the default NoteAllocator together with its music devices, MIDI ports and dialogs.
 * getDefault() caches one allocator in the static defaultNA and builds a new one when the cached
 * one has no component, so the tests share that state. Dialog calls must take
 * QTNative.globalsLock, and waitsForGlobalsLock proves that they do by holding the lock first and
 * watching the dialog thread block on it.
 */
package quicktime.std.music;

import static org.junit.Assert.*;

import org.junit.Test;

import quicktime.io.QTFile;
import quicktime.jdirect.QTNative;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;

public class NoteAllocatorTest {
    /**
     * A dialog call that may throw a checked exception, so that lambdas can be passed to
     * waitsForGlobalsLock.
     */
    private interface Dialog {
        void show() throws Exception;
    }

    /** Runs the dialog on its own thread while this one holds QTNative.globalsLock. */
    private static void waitsForGlobalsLock(final Dialog dialog) throws Exception {
        // One-element array that lets the anonymous thread hand back its exception.
        final Exception[] failed = new Exception[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    dialog.show();
                } catch (Exception e) {
                    failed[0] = e;
                }
            }
        };
        synchronized (QTNative.globalsLock) {
            t.start();
            // While this thread owns the lock, the dialog thread reaching BLOCKED shows that it
            // asked for the lock; if it finishes first, it never asked, and the assertion fails.
            while (t.getState() != Thread.State.BLOCKED) {
                assertTrue("the dialog ran without the lock", t.isAlive());
                Thread.sleep(1);
            }
        }
        // Joining after leaving the synchronized block lets the dialog take the lock and finish.
        t.join();
        if (failed[0] != null) throw failed[0];
    }

    @Test
    public void playsThroughNoteChannelsOfTheDefaultAllocator() throws Exception {
        NoteAllocator na = NoteAllocator.getDefault();
        assertTrue(na._ID() != 0);
        // getDefault returns the same cached allocator every time.
        assertSame(na, NoteAllocator.getDefault());
        NoteAllocator.defaultNA = new NoteAllocator(0, null); // one whose component is gone
        // A cached allocator that has no component is replaced rather than returned.
        NoteAllocator fresh = NoteAllocator.getDefault();
        assertTrue(fresh._ID() != 0);
        assertSame(fresh, NoteAllocator.getDefault());

        AtomicInstrument instrument = new AtomicInstrument();
        NoteChannel channel = instrument.newNoteChannel(1);
        assertTrue(channel._ID() != 0);
    }

    @Test
    public void registersMusicDevices() throws Exception {
        NoteAllocator na = NoteAllocator.getDefault();
        int before = na.numMusicComponents();
        // Registering a sound bank returns the file's name.
        assertEquals("GM.sf2", na.registerMusicDevice_SoundBank(new QTFile("/tmp/banks/GM.sf2")));
        String name = "An external synthesizer with a long name";
        SynthesizerConnections sc = new SynthesizerConnections();
        sc.getBytes()[15] = 9; // MIDI channel
        na.registerMusicDevice(0x6f6d7320, name, sc);
        // Each registration adds one component, numbered after the existing ones in the order of
        // registration.
        assertEquals(before + 2, na.numMusicComponents());

        assertEquals("GM.sf2", na.getRegisteredMusicDevice(before + 1).name);
        MusicComponentInfo synth = na.getRegisteredMusicDevice(before + 2);
        assertEquals(0x6f6d7320, synth.synthType);
        // Names are cut to 31 characters.
        assertEquals(name.substring(0, 31), synth.name);
        assertArrayEquals(sc.getBytes(), synth.connections.getBytes());
        synth.mc.setMasterTune(442f);
        assertEquals(442f, synth.mc.getMasterTune(), 0f);

        // The higher index is removed first, so that removing it cannot shift the lower one.
        na.unregisterMusicDevice(before + 2);
        na.unregisterMusicDevice(before + 1);
        assertEquals(before, na.numMusicComponents());
        try {
            // With both devices gone, the old index is refused with -50.
            na.getRegisteredMusicDevice(before + 1);
            fail("no such device");
        } catch (StdQTException e) {
            assertEquals(-50, e.errorCode());
        }
    }

    @Test
    public void midiPortsAndDialogs() throws Exception {
        final NoteAllocator na = NoteAllocator.getDefault();
        QTMIDIPortList in = na.getMIDIInPorts(), out = na.getMIDIOutPorts();
        // The in and out port lists are separate, nonzero objects.
        assertTrue(in._ID() != 0 && out._ID() != 0 && in._ID() != out._ID());
        na.setDefaultMIDIInput(na.getDefaultMIDIInput());
        na.loseDefaultMIDIInput();
        na.saveMusicConfiguration();

        final Track song = new Track(new Movie(), 0, 0, 1);
        waitsForGlobalsLock(() -> na.pickArrangement("Pick the parts", song, "Song"));
        waitsForGlobalsLock(() -> na.copyrightDialog(null, "Author", "(c) 2026", "", "Song"));
        final AtomicInstrument instrument = new AtomicInstrument();
        waitsForGlobalsLock(() -> instrument.pickEditInstrument(na, "Choose an instrument", 0));
    }
}
