package quicktime.streaming;

import quicktime.std.comp.Component;

/**
 * Told of the events of a presentation, one method a kind of notification: requestType is the
 * notification's four-character code, and the result goes back to the host.
 *
 * @see Presentation#Presentation(int, quicktime.util.QTPointerRef, int, int, StreamNotifyProc)
 */
public interface StreamNotifyProc {
    /** A notification with no parameters ('meta', 'null', 'pdon', 'prcb', 'prcd', 'prch', 'newp'). */
    int execute(int requestType);

    /** The two values of a bandwidth alert ('bwal'). */
    int execute(int requestType, int firstValue, int secondValue);

    /** The two values and the duration of a duration notification ('dura'). */
    int execute(int requestType, int firstValue, int secondValue, long duration);

    /** An error ('err '): its text and its code; context is what the host passed first. */
    int execute(int context, int requestType, String errorString, int errorCode);

    /** A presentation made or ended ('nprs', 'xprs'). */
    int execute(int requestType, Presentation presentation);

    /** A notification about one stream ('pack', 'pvak', 'sack', 'stcb', 'stcd', 'xack', 'stgn', 'stnw'). */
    int execute(int requestType, Stream stream);

    /** A status report ('stat'). */
    int execute(int requestType, StatusParams status);

    /** A stream changed ('stch'); no media component is handed on (null). */
    int execute(int requestType, Stream stream, Component mediaComponent);

    /** A URL message ('url '). */
    int execute(int requestType, String message);
}
