/*
 * Ties an SPB and its completion routine to a native closure. The value of getClosure is what SPB
 * hands to the host. When recording ends, the host calls completion through the closure, and
 * completion passes the stored SPB to the routine.
 */
package quicktime.sound;

import quicktime.jdirect.MethodClosure;

/**
 * Runs an SPB's completion routine. Its closure is what SPB writes into the parameter block; the
 * host calls back through it with the block's address when recording ends.
 */
final class SoundRunner {
    private final SPB spb;
    private final SICompletion proc;
    /**
     * Not final, so cleanup can clear it; getClosure must therefore come before cleanup, or it
     * meets a null closure.
     */
    private SoundClosure closure;

    SoundRunner(SPB spb, SICompletion proc) {
        this.spb = spb;
        this.proc = proc;
        closure = new SoundClosure(this);
    }

    int getClosure() {
        return closure.getClosure();
    }

    /** Drops the closure once the block no longer refers to it. */
    void cleanup() {
        closure = null;
    }

    /** Called by the host; the block's address stands for the SPB this runner was made for. */
    private void completion(int spbPtr) {
        // The address is not used, because the runner already holds its SPB.
        proc.execute(spb);
    }

    private static final class SoundClosure extends MethodClosure {
        // a Pascal routine with one 4-byte argument and no result
        SoundClosure(SoundRunner runner) {
            // The method is named here by string and descriptor, so renaming completion or
            // changing its parameters breaks the callback.
            super(runner, "completion", "(I)V", 0xC0);
        }

        int getClosure() {
            return closure;
        }
    }
}
