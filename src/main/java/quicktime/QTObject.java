package quicktime;

/**
 * Wraps the id of a native object (a pointer, a handle or a component instance). An owner, when
 * given, is kept so that the native object it belongs to lives at least as long as this wrapper.
 */
public class QTObject {
    private int id;
    private Object owner;

    protected QTObject(int id) throws QTException {
        this.id = id;
    }

    protected QTObject(int id, Object owner) {
        this.id = id;
        this.owner = owner;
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

    /** False once the native object is gone. */
    protected boolean stillValid() {
        return id != 0;
    }

    /** Releases the native object. Subclasses that can release theirs override this. */
    protected void _dispose() throws QTException {
    }

    protected void finalize() throws Throwable {
        _dispose();
    }

    public String toString() {
        return getClass().getName() + "[_ID=" + id + "]";
    }
}
