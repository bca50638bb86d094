package quicktime.vr;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDPoint;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;

/**
* This class allows the instance to interrupt/override control operations
 * such as panning and tilting. It also can be used to intercept hit
 * events from hot spots.
 * <br>
 * The operation is selected by the <em>getSelector()</em> method.
 * Accessors that don't match the current selector throw a QTException.
 */
public class QTVRInterceptRecord extends QTPointerRef implements PrimitivesLib {
    /**
     * Number of bytes of the native record this object spans.
     */
    private static final int kNativeSize = 44;

    /**
     * Every instance needs an owner. A null owner is rejected, after super has already run.
     */
    protected QTVRInterceptRecord(int id, Object owner) {
    super(id, kNativeSize, owner);
    if (owner == null) throw new RuntimeException("Must have an owner");
    }

    /**
     * The selector is the int at offset 4. Every accessor checks it before reading offset 20 or
     * 24, and a mismatch throws error -50.
     */
    public final int getSelector() {
    return getIntAt(4);
    }

    /**
     * The parameter count is the int at offset 16.
     */
    public final int getParamCount() {
    return getIntAt(16);
    }

    /**
     *  Returns the pan or tilt angle in radians.
     */
    public float getAngle() throws QTException {
    int sel = getSelector();
    if (sel == 8192 || sel == 8193) {
    // For the angle selectors, offset 20 holds a pointer. The float is read through it, not from
    // the record itself.
    return getFloatFromPointer(getIntAt(20), 0);
    }
    throw new QTException(-50);
    }

    /**
    * Set the pan or tilt angle in radians.
   */
    public void setAngle(float a) throws QTException {
    int sel = getSelector();
    if (sel == 8192 || sel == 8193) {
        setFloatInPointer(getIntAt(20), 0, a);
        return;
    }
    throw new QTException(-50);
    }

    /**
     * Get the field of view in radians.
     */
    public float getFieldOfView() throws QTException {
    // Only selector 8194 carries a field of view, again through the pointer at offset 20.
    if (getSelector() != 8194) throw new QTException(-50);
    return getFloatFromPointer(getIntAt(20), 0);
    }

    /**
    * Set the field of view in radians.
    * @see #getFieldOfView
    */
    public void setFieldOfView(float fov) throws QTException {
    if (getSelector() != 8194) throw new QTException(-50);
    setFloatInPointer(getIntAt(20), 0, fov);
    }

    /**
     * Returns a QDPoint with the view's center.
     */
    public QDPoint getViewCenter() throws QTException {
    if (getSelector() != 8195) throw new QTException(-50);
    // The pointed-to memory holds x at offset 0 and y at offset 4, both floats.
    int ptr = getIntAt(20);
    float x = getFloatFromPointer(ptr, 0);
    float y = getFloatFromPointer(ptr, 4);
    return new QDPoint(x, y);
    }

    /**
     * Set the view's center with the given <em>QDPoint</em>
     */
    public void setViewCenter(QDPoint pt) throws QTException {
    if (getSelector() != 8195) throw new QTException(-50);
    int ptr = getIntAt(20);
    setFloatInPointer(ptr, 0, pt.getXF());
    setFloatInPointer(ptr, 4, pt.getYF());
    }

    /**
     * Returns the hot spot id of the record.
     */
    public int getHotSpotID() throws QTException {
    int sel = getSelector();
    if (sel == 8202 || sel == 8203) {
    // For hot spot selectors, offset 20 holds the ID itself rather than a pointer.
    return getIntAt(20);
    }
    throw new QTException(-50);
    }

    /**
    * Set the hot spot id of the record.
    */
    public void setHotSpotID(int id) throws QTException {
    int sel = getSelector();
    if (sel == 8202 || sel == 8203) {
        setIntAt(20, id);
        return;
    }
    throw new QTException(-50);
    }

    /**
     * The type of the clicked hot spot, as an OSType.
     */
    public int getHotSpotType() throws QTException {
    if (getSelector() != 8203) throw new QTException(-50);
    // The type is read through the pointer stored at offset 24.
    return getIntFromPointer(getIntAt(24), 0);
    }

    /**
     * Set the type of the clicked hot spot, as an OSType.
     *
     * @see #getHotSpotType
     */
    public void setHotSpotType(int hotType) throws QTException {
    if (getSelector() != 8203) throw new QTException(-50);
    setIntInPointer(getIntAt(24), 0, hotType);
    }

    public String toString() {
    String str = getClass().getName();
    try {
        str += "[selector=0x" + Integer.toHexString(getSelector());
        str += ",paramCount=" + getParamCount();
        // Selectors not listed add nothing beyond the selector and count. The catch appends its
        // text without a leading comma.
        switch (getSelector()) {
        case 8192:
        str += ",pan angle (Radians)=" + getAngle();
        break;
        case 8193:
        str += ",tilt angle (Radians)=" + getAngle();
        break;
        case 8194:
        str += ",field of view (Radians)=" + getFieldOfView();
        break;
        case 8195:
        str += ",view center=" + getViewCenter();
        break;
        case 8202:
        str += ",hot spot ID=" + getHotSpotID();
        break;
        case 8203:
        str += ",hot spot ID=" + getHotSpotID();
        str += ",hotSpotType='" + QTUtils.fromOSType(getHotSpotType()) + "'";
        break;
        }
    } catch (QTException err) {
        str += "MISMATCHED SELECTOR";
    }
    return str + "]";
    }

    /**
     * These natives read or write at pointer + offset in raw native memory.
     */
    private static native void setIntInPointer(int container, int offset, int value);
    private static native int getIntFromPointer(int pointer, int offset);
    private static native void setFloatInPointer(int container, int offset, float value);
    private static native float getFloatFromPointer(int pointer, int offset);





private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
        return QTNative.linkNativeMethods(qtvrInterceptRecordClass==null? (qtvrInterceptRecordClass = classForName("quicktime.vr.QTVRInterceptRecord")) : qtvrInterceptRecordClass);
    }
});

static Class qtvrInterceptRecordClass;

static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
}

}
