/*
 * Mutable holder whose public fields package code fills in; the constructor leaves them at their
 * defaults.
 */
package quicktime.std.music;

/**
 * A music device registered with the note allocator.
 */
public final class MusicComponentInfo {
    public int synthType;
    public String name;
    public MusicComponent mc;
    public SynthesizerConnections connections;

    MusicComponentInfo() {
    }
}
