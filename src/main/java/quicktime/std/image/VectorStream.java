/*
 * Builds a QuickTime vector stream for a Curve by appending typed atoms to it. The static
 * initializer links the native methods before any of them can run, and the constructor allocates
 * the native stream through the curve. Every add or remove call passes both the curve id held in c
 * and this container's id. Each call hands the native status to StdQTException.checkError. Typed
 * overloads first pack their values into big-endian buffers, and getAtomData reads atoms back
 * through AtomData.
 */
package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDColor;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.AtomData;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianOrder;
import quicktime.util.QTHandle;

public class VectorStream extends AtomContainer implements
                                               QuickTimeLib, PrimitivesLib
{
    /**
     * Keeps the result of linking the native methods; the link runs inside doPrivileged so it uses
     * this class's own permissions.
     */
    private static Object linkage;
    // binds the native methods of this class when it is loaded
    static {
        linkage = AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return QTNative.linkNativeMethods(VectorStream.class);
            }
        });
    }
    /**
     * Static because it must run before the superclass constructor, which receives the new stream
     * id; the one-element array is the native out-parameter for that id.
     */
    private static int allocate(Curve curve) throws QTException {
        int[] id = {0};
        int error = CurveCreateVectorStream (QTObject.ID(curve), id); 
        StdQTException.checkError (error);
        return id[0];
    }
    /**
     * The curve that created the stream; every later native call needs its id alongside this
     * stream's.
     */
    private Curve c;
    public VectorStream (Curve curve) throws QTException {
        super (allocate(curve), null, false);
        c = curve;
    }
    /**
     * Appends a path taken from a QTHandle rather than from Java data.
     */
    public void addPathAtom (QTHandle theCurvePath) throws QTException {
        int error = CurveAddPathAtomToVectorStream (QTObject.ID(c), QTObject.ID(theCurvePath), _ID());
        StdQTException.checkError (error);
    }
    public void addZeroAtom() throws StdQTException {
        int error = CurveAddZeroAtomToVectorStream (QTObject.ID(c), _ID());
        StdQTException.checkError (error);
    }
    /**
     * Sends the bytes unchanged with their full length as the size, so any byte ordering is the
     * caller's job.
     */
    public void addAtom(int atomType, byte[] data) throws StdQTException {
        int error = CurveAddAtomToVectorStream (QTObject.ID(c), atomType, data.length, data, _ID());
        StdQTException.checkError (error);
    }
    public void addAtom(QDColor color) throws QTException {
        // A copy of the color bytes is converted to big-endian before it is read into the atom.
        byte[] bytes = color.getARGBColor();
        EndianOrder.flipNativeToBigEndian (bytes, 0, QDColor.getEndianDescriptorARGBColor());
        // atom type 'argb'
        int error = CurveAddAtomToVectorStream(QTObject.ID(c), 1634887522, bytes.length, bytes, _ID());
        StdQTException.checkError (error);
    }
    /**
     * Converts the value to big-endian and sends it as a one-element int array with a size of 4
     * bytes.
     */
    public void addAtom(int atomType, int data) throws StdQTException {
        int[] a = new int[1];
        a[0] = EndianOrder.flipNativeToBigEndian32(data);
        int error = CurveAddAtomToVectorStream (QTObject.ID(c), atomType, 4, a, _ID());
        StdQTException.checkError (error);            
    }
    public void addAtom(boolean finalPath, QDPoint[] handles) throws StdQTException {
        // Lays out three header ints, then x and y per handle; with 2 handles the array has 7
        // ints, points sit at indices 3-4 and 5-6, and the size sent is 28 bytes.
        int[] a = new int[(handles.length*2)+3];
        a[0] = 1;
        a[1] = handles.length;
        a[2] = (finalPath)?1:0;
        for (int i = 0; i < handles.length; i++) {
            byte[] buf = handles[i].getGXPoint();
            // x and y are read as ints at byte offsets 0 and 4 of each point's buffer.
            int x = getIntFromArray (buf, 0);
            int y = getIntFromArray (buf, 4);
            a[(i*2) + 3] = x;
            a[(i*2) + 4] = y;
        }
        // Flipping runs after the array is filled, so the header ints are converted too.
        for (int i = 0; i < a.length; i++)
            a[i] = EndianOrder.flipNativeToBigEndian32(a[i]);

        // atom type 'path'
        int error = CurveAddAtomToVectorStream (QTObject.ID(c), 1885434984, (4*a.length), a, _ID());
        StdQTException.checkError (error);
    }
    public void addAtom(QDColor[] data) throws QTException {
        // Gives each color a 12-byte slot; 3 colors make 36 bytes with copies at offsets 0, 12 and
        // 24.
        byte[] b = new byte[data.length*12];
        for (int i = 0; i < data.length; i++) {
            QDColor color = data[i];
            EndianDescriptor end = QDColor.getEndianDescriptorGradientColor();
            byte[] oneBuf = color.getGradientColor();
            EndianOrder.flipNativeToBigEndian (oneBuf, 0, end);
            System.arraycopy(oneBuf, 0, b, (12*i), oneBuf.length);
        }

        // atom type 'grad'
        int error = CurveAddAtomToVectorStream (QTObject.ID(c), 1735549284, b.length, b, _ID());
        StdQTException.checkError (error);
    }
    public void removeAtom(int atomType) throws StdQTException {
        // Reuses the add call with size 0 and a plain 0 as the data, which selects the int
        // overload.
        int error = CurveAddAtomToVectorStream (QTObject.ID(c), atomType, 0, 0, _ID());
        StdQTException.checkError (error);
    }
    /**
     * Hands the curve and this stream to AtomData, which builds the result for the given type.
     */
    public quicktime.std.movies.AtomData getAtomData(int atomType) throws QTException {
        return AtomData.fromVectorStream (c, this, atomType);
    }

	private native static int  getIntFromArray(byte[] buf, int location);
	private native static void setIntInArray  (byte[] buf, int location, int value); 
    	
	private native static int  CurveCreateVectorStream (int theCurve, int[] id);
	private native static int  CurveAddAtomToVectorStream (int theCurve, int atomType, 
														   int size, int atomData, int vectorStream);
	private native static int  CurveAddAtomToVectorStream (int theCurve, int atomType,
														   int size, int[] atomData, int vectorStream);
	private native static int  CurveAddAtomToVectorStream (int theCurve, int atomType,
														   int size, byte[] atomData, int vectorStream);
	private native static int  CurveAddPathAtomToVectorStream (int theCurve, int curvePath,
															   int vectorStream);
	private native static int  CurveAddZeroAtomToVectorStream (int theCurve, int vectorStream);
}
