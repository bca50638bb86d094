package quicktime.vr;

/**
 * Sees a VR operation, as an intercept record, before it is done.
 */
public interface QTVRInterceptor {
    /** The record may be changed. Returns true to cancel the operation. */
    boolean execute(QTVRInstance vr, QTVRInterceptRecord msg);
}
