/*
 * Reads properties of the current child movie and its tracks from a movie media, and gets, sets
 * and loads the child movie's data reference. Each getter allocates an output holder and hands it,
 * with a selector code, to a native call. StdQTException.checkError turns a failing status into an
 * exception, and otherwise the holder is returned. The overloads of
 * MovieMediaGetCurrentMovieProperty accept an int array, a byte array or a plain int, so each
 * result type can be passed.
 */
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.image.Matrix;
import quicktime.util.QTHandle;

public class MovieMediaHandler extends VisualMediaHandler implements QuickTimeLib
{
	/**
	 * Package-private, so handlers are only created inside this package with their native ID and
	 * owner.
	 */
	MovieMediaHandler(int id, Object owner)									{ super(id, owner); }

	/**
	 * The one-element array receives the native result, and its single entry is returned once the
	 * status check passes.
	 */
	public int 							getCurrentMoviePropertyDuration() throws StdQTException	{ int[] val = new int[1]; StdQTException.checkError(MovieMediaGetCurrentMovieProperty(_ID(), 1685418593 /* 'dura' */, val)); return val[0];  }
	public int							getCurrentMoviePropertyTimeScale() throws StdQTException	{ int[] val = new int[1]; StdQTException.checkError(MovieMediaGetCurrentMovieProperty(_ID(), 1953066355 /* 'tims' */, val)); return val[0];  }
	public TimeRecord					getCurrentMoviePropertyTime() throws QTException
	{
			TimeRecord val = new TimeRecord();
			// The TimeRecord goes in as its native ID through the int overload, which is why this
			// method declares QTException.
			StdQTException.checkError(MovieMediaGetCurrentMovieProperty(_ID(), 1953066358 /* 'timv' */, QTObject.ID(val)));
			return val;
	}
	public QDRect						getCurrentMoviePropertyNaturalBounds() throws StdQTException
	{
			QDRect val = new QDRect();
			// Goes through the byte-array overload with the rectangle's byte form.
			StdQTException.checkError(MovieMediaGetCurrentMovieProperty(_ID(), 1851880546 /* 'natb' */, val.getRect()));
			return val;
	}
	public Matrix 						getCurrentMoviePropertyMatrix() throws StdQTException
	{
			Matrix val = new Matrix();
			StdQTException.checkError(MovieMediaGetCurrentMovieProperty(_ID(), 1836348024 /* 'mtrx' */, val.getBytes()));
			return val;
	}
	public int[]						getCurrentMoviePropertyTrackList() throws StdQTException
	{
		  int[] val = new int[] {0};
		  StdQTException.checkError(MovieMediaGetCurrentMovieProperty(_ID(), 1953264500 /* 'tlst' */, val));
		  return val;
	}
	public int  				getCurrentTrackPropertyMediaType(int trackID) throws StdQTException
	{
		    int val[] =  {0} ;
			// Takes a track ID in addition to the selector, unlike the movie-level property calls.
			StdQTException.checkError(MovieMediaGetCurrentTrackProperty(_ID(), 1836349808 /* 'mtyp' */, trackID, val));
			return val[0];
	}

	public DataRef				getChildMovieDataReference(int trackID, int flags) throws QTException
	{
			int dataRefType = 0;
			byte[] dataRef = {0};
			StdQTException.checkError(MovieMediaGetChildMovieDataReference(_ID(), trackID, flags, dataRefType, dataRef, trackID, flags));
			// Only reached when the status check passes; the byte array is then wrapped as a
			// handle and then as a data reference.
			return new DataRef(new QTHandle(dataRef));
	}
	public void									setChildMovieDataReference(int trackID, int flags, DataRef dr) throws StdQTException
	{
			// The data reference is passed to native code as its byte form.
			StdQTException.checkError(MovieMediaSetChildMovieDataReference(_ID(), trackID, flags, dr.getBytes()));
	}
	public void									loadChildMovieFromDataReference(int flags) throws StdQTException
	{
			StdQTException.checkError(MovieMediaLoadChildMovieFromDataReference(_ID(), flags));
	}

	private static native int MovieMediaGetCurrentMovieProperty(int movie, int prop, final int[] val);
	private static native int MovieMediaGetCurrentMovieProperty(int movie, int prop, final byte[] val);
	private static native int MovieMediaGetCurrentMovieProperty(int movie, int prop, int val);
	private static native int MovieMediaGetCurrentTrackProperty(int media, int sel, int trackID, int[] val);
	private static native int MovieMediaGetChildMovieDataReference(int media, int trackID, int flags, int dataRefType, byte[] dataRef, int trackID2, int flags2);
	private static native int MovieMediaSetChildMovieDataReference(int media, int trackID, int flags, byte[] h);
	private static native int MovieMediaLoadChildMovieFromDataReference(int media, int flags);
	private static native void copyArrayToPointer(int[] arr, int ptr, int off, int size, int num);
	private static native int getIntFromArray(byte[] arr, int off);

	private static Object linkage;
	/**
	 * Runs once when the class loads and links this class's native methods inside a privileged
	 * block, so the native methods above are usable before any instance exists.
	 */
	static 
	{
		class PrivelegedAction { 
		    void establish() {
 				linkage = java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
 					public Object run() {
						return QTNative.linkNativeMethods(MovieMediaHandlerClass == null ? 
								(MovieMediaHandlerClass = classForName("quicktime.std.movies.media.MovieMediaHandler"))
								: MovieMediaHandlerClass
								);
 					}
 				});
		    }
		}
		new PrivelegedAction().establish(); 
	}

	/**
	 * Reports a missing class as NoClassDefFoundError, an unchecked error, so the static
	 * initializer needs no checked exception handling.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class MovieMediaHandlerClass;
}
