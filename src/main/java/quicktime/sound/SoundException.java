package quicktime.sound;

import quicktime.QTException;

/**
 * An error reported by a sound call.
 */
public class SoundException extends QTException {
    public SoundException(int errorCode) {
        super(errorCode);
    }
}
