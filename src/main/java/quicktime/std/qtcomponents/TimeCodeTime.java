/*
 * Stores a time code in a 4-byte QTByteObject, one byte per field, and reads the fields back as
 * unsigned values.
 */
package quicktime.std.qtcomponents;

import quicktime.util.QTByteObject;

/**
 * A time code as hours, minutes, seconds and frames (one byte each).
 */
public final class TimeCodeTime extends QTByteObject {
    public TimeCodeTime() {
        super(4);
    }

    public TimeCodeTime(int hours, int minutes, int seconds, int frames) {
        this();
        // Each cast keeps only the low 8 bits: frames of 200 store as -56 and read back as 200,
        // while 300 reads back as 44.
        bytes[0] = (byte) hours;
        bytes[1] = (byte) minutes;
        bytes[2] = (byte) seconds;
        bytes[3] = (byte) frames;
    }

    public int getHours() {
        return bytes[0] & 0xff;
    }

    public int getMinutes() {
        return bytes[1] & 0xff;
    }

    public int getSeconds() {
        return bytes[2] & 0xff;
    }

    public int getFrames() {
        return bytes[3] & 0xff;
    }
}
