/*
 * Holds a native id and whether the session records it. stillValid, dispose and finalize all
 * consult that record, so an object the session already let go of reads as invalid, and disposing
 * it again does nothing.
 */
package quicktime;

/**
 * Wraps the id of a native object (a pointer, a handle or a component instance). An object given
 * no owner owns its native object: it is recorded with the session, which disposes it at the
 * latest when the session closes. An owner, when given, is kept so that the native object it
 * belongs to lives at least as long as this wrapper.
 */
public class QTObject {
    private int id;
    private Object owner;
    private boolean recorded;

    protected QTObject(int id) throws QTException {
        this(id, null);
    }

    protected QTObject(int id, Object owner) {
        this(id, owner, 0);
    }

    /**
     * seqID is the id of the object that alone can dispose this one (the note allocator of a note
     * channel, the sequence grabber of a device list).
     */
    protected QTObject(int id, Object owner, int seqID) {
        this.id = id;
        this.owner = owner;
        // Only owner-less objects are registered, and recorded is whatever the session's add
        // returns.
        if (owner == null) recorded = QTObjectManagement.add(this, id, seqID);
    }

    /** The native id, 0 for null. */
    public static int ID(QTObject obj) {
        return obj == null ? 0 : obj._ID();
    }

    /** The native id of this object. */
    public final int _ID() {
        return id;
    }

    /** Replaces the native id, e.g. with 0 once the native object is gone. */
    protected void setNR(int id) {
        this.id = id;
    }

    /** False once the native object is gone: disposed, or left behind by a closed session. */
    protected boolean stillValid() {
        // Unrecorded objects only need a non-zero id; recorded ones must also still be a member of
        // the session's record.
        return id != 0 && (!recorded || QTObjectManagement.isMember(id));
    }

    /** Disposes the native object now, if this object owns it. */
    public void dispose() throws QTException {
        _dispose();
    }

    /**
     * Disposes the native object through the session's record of it, which it leaves even when
     * the disposal fails; the id becomes 0, also when the session has disposed it already.
     */
    protected void _dispose() throws QTException {
        if (!recorded) return;
        // Both fields are cleared before the removal, so a throwing remove or a second call, e.g.
        // from finalize after dispose, finds nothing left to do.
        recorded = false;
        int disposed = id;
        id = 0;
        // The membership check skips ids the session has already disposed.
        if (QTObjectManagement.isMember(disposed)) QTObjectManagement.remove(disposed, this);
    }

    protected void finalize() throws Throwable {
        _dispose();
    }

    public String toString() {
        return getClass().getName() + "[_ID=" + id + "]";
    }
}
