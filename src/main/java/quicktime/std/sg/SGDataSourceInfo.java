/*
 * Holds an input source's name and its device flags, set once by package code and read through
 * public final fields.
 */
package quicktime.std.sg;

/**
 * The name of a channel's input source and the flags that describe its device.
 */
public final class SGDataSourceInfo {
    public final String name;
    public final int flags;

    SGDataSourceInfo(String name, int flags) {
        this.name = name;
        this.flags = flags;
    }
}
