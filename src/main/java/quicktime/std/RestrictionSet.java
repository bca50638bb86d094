package quicktime.std;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.movies.Movie;

/**
 * The set of restrictions associated with a movie.
 */
public final class RestrictionSet extends QTObject
  implements QuickTimeLib {
	/**
	 * Cached Class, filled lazily when the native methods are linked.
	 */
	static Class restrictionSetClass;
	private static Object linkage = AccessController.
		doPrivileged(new PrivilegedAction() {
			public Object run() {
				return QTNative.linkNativeMethods(restrictionSetClass == null ?
					(restrictionSetClass = loadClass("quicktime.std.RestrictionSet")):
						restrictionSetClass);
			}
	});
	/**
	 * Private, so instances come only from fromMovie.
	 */
	private RestrictionSet(int id){
		super(id, null);
	}
	/**
	* Obtain a movie's restriction set
	* @param m       the movie
	* @return        the movie's restrictions
	* @exception StdQTException
	*/
	public static RestrictionSet fromMovie(Movie m)
	throws StdQTException {
		int []classes = new int[] {0};
		int []seed = new int[] {0};
		// The seed output is read into a local and dropped; getSeed fetches it again from the set.
		StdQTException.checkError(QTGetMovieRestrictions(ID(m), classes, seed));
		return new RestrictionSet(classes[0]);
	}
	/**
	* Returns the supported restrictions for the given selectors.
	*/
	public static int getSupportedRestrictions(int selectors) {
		int []supported = new int[] {0};
		QTGetSupportedRestrictions(selectors, supported);
		return supported[0];
	}
	/**
	* Number of classes that are being watched for.
	* @return        count of classes with selectors
	*/
	public int getClassCount() {
		int []classCount = new int[] {0};
		int []seed = new int[] {0};
		// Count and seed come from one info call. getClassCount and getSeed each make their own
		// call, so reading both takes two native calls.
		QTRestrictionsGetInfo(_ID(), classCount, seed);
		return classCount[0];
	}
	/**
	* Gets the seed number for the collection.
	* @return        seed number
	*/
	public int getSeed() {
		int []classCount = new int[] {0};
		int []seed = new int[] {0};
		QTRestrictionsGetInfo(_ID(), classCount, seed);
		return seed[0];
	}
	/**
	* Get an element of the collection.
	* @param index   index of the item
	* @return        the item
	*/
	public int getItem(int index) {
		int []restrictions = new int[] {0};
		QTRestrictionsGetItem(_ID(), index, restrictions);
		return restrictions[0];
	}
private static native short QTGetMovieRestrictions(int movie, int[] restrictions, int[] seed);
private static native short QTGetSupportedRestrictions(int currentRestrictions, int[] supportedRestrictions);
private static native short QTRestrictionsGetInfo(int restrictions, int[] classCount, int[] seed);
private static native short QTRestrictionsGetItem(int restrictions, int index, int[] item);
   static Class loadClass(String name) {
     try {return Class.forName(name);} catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}
}
