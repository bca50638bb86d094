/*
 * Packs several GXPath subpaths into one byte buffer, pairing it with a Curve component. The
 * buffer holds a 4-byte count followed by each subpath's bytes in array order. Every query sends
 * the curve's id and the whole buffer to a native Curve function. Results come back through
 * one-element arrays or QDPoint buffers, and each status goes through StdQTException.checkError.
 * Fixed-point lengths are turned into floats with QTUtils.Fix2X before they are returned.
 */
package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

public final class GXPaths extends QTByteObject implements QuickTimeLib  
{
    private static Object linkage;

    private static Class gXPathsClass;
    static 
    {
        
        class PrivelegedAction 
        {
            void establish()
            { 
              // Links this class's native methods with privilege, caching the Class object in
              // gXPathsClass.
              linkage = AccessController.doPrivileged
                (new PrivilegedAction(){
					public Object run() { 
						return QTNative.linkNativeMethods(gXPathsClass == null ?
						(gXPathsClass = classForName("quicktime.std.image.GXPaths"))  : gXPathsClass);
			       }} );
            }
        }
    
        
        new PrivelegedAction().establish();
    }
    
    static Class classForName(String name)
    {
    	try {
        	return Class.forName(name);
    	} 
    	catch (ClassNotFoundException ex) 
			{
        		throw new NoClassDefFoundError(ex.getMessage ());
    		}
    }
    
/**
 * Sums getSize() of every subpath; sizes 20 and 36 give 56, and an empty array gives 0.
 */
static private int howManyBytes(quicktime.std.image.GXPath[] subpaths)
{
    int size = 0;
    for (int i=0;i<subpaths.length;i++){
      size+=subpaths[i].getSize();
    }
    return size;
}

/**
 * Construct array of subpaths
 */
public GXPaths (Curve curve, GXPath[] subpaths ) 
{
  // Adds 4 bytes for the subpath count at offset 0; subpaths of 20 and 36 bytes make a 60-byte
  // buffer.
  super( howManyBytes(subpaths)+4 );
  setIntAt(0, subpaths.length); // number of subpaths
  // Subpath data starts right after the count.
  int pathOffset = 4; // starting offset
  for (int i=0;i<subpaths.length;i++){
    // Copies each subpath at the running offset; sizes 20 and 36 land at offsets 4 and 24 and end
    // at 60, the exact buffer size.
    setBytesAt(pathOffset, subpaths[i].getSize(), subpaths[i].getBytes(), 0);
    pathOffset += subpaths[i].getSize();
  }
 
  // Every native call below passes this curve's id along with the packed buffer.
  this.comp = curve;
}
  
private Curve comp;

// -----------------------------------------------------------------------

public int getContours(){
    // Returns the subpath count stored at offset 0 by the constructor.
    return getIntAt(0);
}

public int countPointsInPath (int pathNumber) throws StdQTException 
{
	// One-element out array that receives the point count from the native call.
	int[] out = new int [1];
	StdQTException.checkError
	    (CurveCountPointsInPath
	     (QTObject.ID ( comp ),
	      this.getBytes(),
	      pathNumber,
	      out));
  return out[0];
}

public void setPathPoint(int pathNumber,
                         int pointNumber,
                         QDPoint point,
                         boolean onCurve) throws StdQTException
{
	// Sends the point as its GX point bytes and the on-curve flag as byte 1 or 0.
	StdQTException.checkError
	    (CurveSetPathPoint
	     (QTObject.ID ( comp ),
                  this.getBytes(),
                  pathNumber,
                  pointNumber,
                  point.getGXPoint(),
                  (byte)(onCurve?1:0)));
}

public PathPointInfo getPathPoint(int pathNumber,
                                  int pointNumber)  throws StdQTException
{
    // Starts at (0,0); its getGXPoint() bytes serve as the out-parameter for the point, and a
    // one-byte array carries the flag.
    QDPoint point = new QDPoint(0.0f, 0.0f);
    byte[] onCurve = new byte[1]; // boolean

	StdQTException.checkError
	    (CurveGetPathPoint
	     (QTObject.ID (comp),
	      this.getBytes(),
	      pathNumber,
	      pointNumber,
	      point.getGXPoint(),
	      onCurve));
    // Any nonzero flag byte is read as an on-curve point.
    return new PathPointInfo(point, onCurve[0]!=0);
}

public QDPoint[] lengthToPoint(int pathNumber,
                               int pathLength)  throws StdQTException
{
	// Both points start at (0,0) and serve as out-parameters; the result array holds previous
	// first, then location.
	QDPoint previous = new QDPoint(0.0f, 0.0f);
	QDPoint location = new QDPoint(0.0f, 0.0f);
    StdQTException.checkError
	   (CurveLengthToPoint
	   (QTObject.ID (comp),
	    getBytes(),
	    pathNumber,
	    pathLength,
	    previous.getGXPoint(),
	    location.getGXPoint()));
 return new QDPoint[]{previous, location};
}
 
 public long getLength(int pathNumber)  throws StdQTException
 {
     // One-element out array for the length.
     long[] length = new long[1];
     StdQTException.checkError
	    (CurveGetLength
	    (QTObject.ID (comp),
	     getBytes(),
	     pathNumber,
	     length));
   return length[0];
 }

 public float getPathPointToLength(int pathNumber,
				   int pointNumber, 
				   QDPoint where)
     throws StdQTException
 {
   int fixed[] = new int[1];
   StdQTException.checkError( CurvePathPointToLength (QTObject.ID(comp),
								     this.getBytes(),
								     pathNumber,
								     pointNumber,
								     where.getGXPoint(),
								     fixed));
   // Fix2X converts the Fixed length returned by the native call into a float.
   return QTUtils.Fix2X(fixed[0]);
 }

 public NearestPointInfo getNearestPathPoint(QDPoint loc) 
     throws StdQTException
 {
   // Three out arrays receive the path number, point number and Fixed length of the nearest point.
   int [] pathNumber = new int[1];
   int [] pointNumber = new int[1];
   int [] fixed = new int[1];
   StdQTException.checkError( CurveGetNearestPathPoint
     (QTObject.ID (comp),  getBytes(), loc.getGXPoint(), pathNumber, pointNumber, fixed));
 
   // Only the length is converted from Fixed; the path and point numbers are returned as is.
   return new NearestPointInfo(pathNumber[0], pointNumber[0], QTUtils.Fix2X(fixed[0]));
 }

// -----------------------------------------------------------------------
private static native int CurveCountPointsInPath (int comp, byte[]paths, int pathNumber, int[] count);
/**
 * Each native returns an int status for checkError; comp is the curve's id and paths is the packed
 * buffer built by the constructor.
 */
private static native int CurveSetPathPoint (int comp, byte[]paths, int pathNumber, int pointNumber, byte[]ptr, byte val);
private static native int CurveGetLength(int comp, byte[] paths, int pathNumber, long[] length);
private static native int CurveGetPathPoint(int comp, byte[]paths, int pathNumber, int pointNumber, byte[]ptr, byte[]val);
private static native int CurveLengthToPoint(int comp, byte[]paths, int pathNumber, int pathLength, byte[]previous, byte[]location);
private static native int CurveGetNearestPathPoint(int comp, byte[]paths, byte[]point, int[]path, int[]pointNum, int[]fixedLength);
private static native int CurvePathPointToLength(int comp, byte[]paths, int pathNumber, int pointNumber, byte[]point, int[]fixedLength);

}
