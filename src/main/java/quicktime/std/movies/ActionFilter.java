/*
 * Base class whose overloads all answer false, so any action whose overload a subclass does not
 * override counts as unhandled. The overload that runs is chosen by the Java type of the action's
 * parameter, so one action code can reach only one of them. A subclass must match the exact
 * parameter types, or its method adds an overload instead of overriding.
 */
package quicktime.std.movies;

import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.clocks.TimeRecord;
import quicktime.util.StringHandle;

/**
 * Sees a movie controller's actions first. Each action comes to the method for its kind of
 * parameter; true means the filter has handled the action. A filter overrides the methods for
 * the actions it wants; the others answer false.
 */
public class ActionFilter {
    /**
     * Actions that carry no parameter.
     */
    public boolean execute(MovieController mc, int action) {
        return false;
    }

    public boolean execute(MovieController mc, int action, float value) {
        return false;
    }

    public boolean execute(MovieController mc, int action, int value) {
        return false;
    }

    public boolean execute(MovieController mc, int action, boolean value) {
        return false;
    }

    /** The value may be changed; it goes back to the host when the filter answers true. */
    public boolean execute(MovieController mc, int action, float[] value) {
        return false;
    }

    /** The value may be changed; it goes back to the host when the filter answers true. */
    public boolean execute(MovieController mc, int action, int[] value) {
        return false;
    }

    /** The value may be changed; it goes back to the host when the filter answers true. */
    public boolean execute(MovieController mc, int action, boolean[] value) {
        return false;
    }

    /**
     * Actions that carry a time record.
     */
    public boolean execute(MovieController mc, int action, TimeRecord time) {
        return false;
    }

    public boolean execute(MovieController mc, int action, StringHandle str) {
        return false;
    }

    /**
     * Actions that carry a number together with a string handle.
     */
    public boolean execute(MovieController mc, int action, int value, StringHandle str) {
        return false;
    }

    public boolean execute(MovieController mc, int action, TimeRecord time, String str) {
        return false;
    }

    /**
     * Actions that carry a point, such as a click position.
     */
    public boolean execute(MovieController mc, int action, QDPoint where) {
        return false;
    }

    /** The rectangle actions (25 and 49), which come without their action code. */
    public boolean execute(MovieController mc, QDRect rect) {
        return false;
    }

    /**
     * Actions that carry a resolved event spec.
     */
    public boolean execute(MovieController mc, int action, ResolvedQTEventSpec spec) {
        return false;
    }

    public boolean execute(MovieController mc, int action, QTGetExternalMovieRecord request) {
        return false;
    }

    /**
     * Actions that carry an atom together with the container that holds it.
     */
    public boolean execute(MovieController mc, int action, AtomContainer container, Atom atom) {
        return false;
    }
}
