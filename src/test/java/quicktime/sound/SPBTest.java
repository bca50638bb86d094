/*
 * Checks a sound parameter block. Its getters and setters must agree with the native block the
 * host reads: the buffer address is at offset 16, the completion closure at 20, and the error at
 * 32. A completion routine is run by calling the runner back as the host would.
 */
package quicktime.sound;

import static org.junit.Assert.*;
import static quicktime.TestSupport.*;

import org.junit.Test;

import quicktime.util.QTPointer;

public class SPBTest {
    /** The native parameter block, which the host reads and the getters read back. */
    private static QTPointer block(SPB spb) throws Exception {
        return (QTPointer) field(spb, "realObject");
    }

    @Test
    public void recordsFromAnInputDevice() throws Exception {
        SPBDevice device = new SPBDevice("", 0);
        QTPointer buffer = new QTPointer(4000, true);
        SPB spb = new SPB(device, 1000, 500, buffer);
        assertSame(device, spb.getDevice());
        assertEquals(1000, spb.getCount());
        assertEquals(500, spb.getMilliseconds());
        assertEquals(4000, spb.getBufferLength());
        // The buffer's address must be stored at offset 16 of the block.
        assertEquals(buffer._ID(), block(spb).getIntAt(16));

        // Runs the recording calls in their natural order; each must accept the state left by the
        // one before.
        spb.record(true);
        spb.pauseRecording();
        spb.resumeRecording();
        spb.stopRecording();

        QTPointer other = new QTPointer(100, false);
        // Replacing the buffer updates both the address at offset 16 and the buffer length, which
        // is taken from the new pointer's size.
        spb.setBuffer(other);
        spb.setCount(25);
        assertSame(other, spb.getBuffer());
        assertEquals(100, spb.getBufferLength());
        assertEquals(other._ID(), block(spb).getIntAt(16));
        assertEquals(25, spb.getCount());
    }

    @Test
    public void completionRoutineRunsThroughTheClosureInTheBlock() throws Exception {
        SPB spb = new SPB(new SPBDevice("", 0), 0, 0, new QTPointer(16, true));
        final SPB[] seen = new SPB[1];
        final short[] error = new short[1];
        spb.setCompletionProc(new SICompletion() {
            public void execute(SPB done) {
                seen[0] = done;
                error[0] = done.getError();
            }
        });
        SoundRunner runner = (SoundRunner) field(spb, "runner");
        int closure = runner.getClosure();
        assertTrue(closure != 0);
        // The runner's closure is what the block holds at offset 20.
        assertEquals(closure, block(spb).getIntAt(20));

        // the host ends the recording with an error in the block, then calls back
        block(spb).setShortAt(32, (short) -108);
        // Calls the runner's private completion routine with the block address, as the host would.
        // The routine must find the block's SPB and run the installed procedure.
        callBack(runner, "completion", block(spb)._ID());
        assertSame(spb, seen[0]);
        assertEquals(-108, error[0]);
        // Starting a new recording clears the error left in the block.
        spb.record(false);
        assertEquals(0, spb.getError());

        spb.setCompletionProc(new SICompletion() {
            public void execute(SPB done) {
            }
        });
        // Installing another procedure replaces the closure at offset 20 with a new one.
        int next = block(spb).getIntAt(20);
        assertTrue(next != 0 && next != closure);
        // Removing the procedure clears offset 20 and drops the runner.
        spb.removeCompletionProc();
        assertEquals(0, block(spb).getIntAt(20));
        assertNull(field(spb, "runner"));
    }
}
