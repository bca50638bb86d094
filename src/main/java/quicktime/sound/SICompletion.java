/*
 * The callback that SoundRunner calls with the SPB whose recording has finished.
 */
package quicktime.sound;

/**
 * The routine a sound input parameter block runs when its recording ends; the block's error code
 * (SPB.getError) tells how it ended.
 *
 * @see SPB#setCompletionProc
 */
public interface SICompletion {
    void execute(SPB spb);
}
