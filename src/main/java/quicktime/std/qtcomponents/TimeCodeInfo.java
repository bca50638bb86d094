/*
 * Immutable triple of definition, time and frame number, set once through the public constructor.
 */
package quicktime.std.qtcomponents;

/**
 * A time code read from a time coder: its definition, the time code and its frame number.
 */
public final class TimeCodeInfo {
    public final TimeCodeDef definition;
    public final TimeCodeTime time;
    public final int frameNumber;

    public TimeCodeInfo(TimeCodeDef definition, TimeCodeTime time, int frameNumber) {
        this.definition = definition;
        this.time = time;
        this.frameNumber = frameNumber;
    }
}
