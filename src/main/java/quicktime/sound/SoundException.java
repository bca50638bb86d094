/*
 * Turns a non-zero result code from a sound call into an exception that carries the code; zero
 * means success.
 */
package quicktime.sound;

import quicktime.QTException;

/**
 * An error reported by a call of the sound manager.
 */
public class SoundException extends QTException {
    public SoundException(int errorCode) {
        super(errorCode);
    }

    /** Throws a SoundException for any non-zero result. */
    public static void checkError(int err) throws SoundException {
        if (err != 0) throw new SoundException(err);
    }
}
