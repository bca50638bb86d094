package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.qtcomponents.MovieImporter;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianFlipSpec;
import quicktime.util.QTHandleRef;
import quicktime.util.QTUtils;

/**
 * Information about sampled data in a media
 * you are not interested in the fact that this is implemented
 * as a handle -- clone before holding onto any reference
 *
 */
public class SampleDescription extends QTHandleRef implements QuickTimeLib, Cloneable
{
	/**
	 * Layout: size (int, 0), dataFormat (int, 4), 6 reserved bytes (8 to 13), dataRefIndex (short,
	 * 14).
	 */
	public static final int kNativeSize = 16;
	
	protected static EndianDescriptor makeED()
	{
		EndianDescriptor ed = new EndianDescriptor(0);
		// From the field names, this covers three 4-byte fields from offset 0, then two shorts
		// from offset 12.
		ed.addFlipSpec(new EndianFlipSpec(0, 4, 3)); 		// size, dataFormat, resv
		ed.addFlipSpec(new EndianFlipSpec(12, 2, 2)); 	// dataRefIndex
		return ed;
	}
	
	/** @private Gets the sample description of a movie importer */
	public static SampleDescription fromMovieImporter(MovieImporter mi) throws StdQTException
	{
		int[] desc = new int[1]; int[] format = new int[1];
    	StdQTException.checkError(MovieImportGetSampleDescription(QTObject.ID(mi), desc, format));
    	// Wraps the importer's handle with the importer as owner and isOwned false.
    	return new SampleDescription(desc[0], mi, false);
    }

	private static native int MovieImportGetSampleDescription(int importer, int[] h, int[] format);

	private static EndianDescriptor ed;
	/**
	 * Built lazily on first use and then shared.
	 */
	public static EndianDescriptor getEndianDescriptor()
	{
		if (ed == null)
			ed = makeED();
		return ed;
	}
	
	/**
	 * Create a new SampleDescription with the given data format. 
	 */	
	public SampleDescription(int dataFormat) throws QTException											{ this(kNativeSize, true, dataFormat); }
/** @private */
	protected SampleDescription(int h, Object owner, boolean isOwned)							{ super(h, owner, isOwned); }
	/**
	 * Create a new SampleDescription. 
	 */	
	protected SampleDescription(int stdSize, boolean b, int dataFormat) throws QTException	{ super(stdSize, true); setIntAt(0, stdSize); setDataFormat(dataFormat); }


	/** 
	 * The size of the description object 
	 */
	public int getSize()											{ return getIntAt(0); }

	/**
	 * The handle is unlocked while it is resized. The size field at offset 0 is updated only after
	 * MemError reports no failure. The previous lock state is restored afterwards.
	 */
	public void setSize(int size) throws StdQTException 
	{ 
		boolean isLocked = isLocked();
		unlock();
		SetHandleSize(_ID(), size);
		StdQTException.checkError(MemError());
		// When MemError reports a failure, checkError throws, so the size field keeps its old
		// value.
		setIntAt(0, size);
		if (isLocked)
			lock();
	}
	
	/**
	 * The codec effective for this data 
	 */	
	public int getDataFormat()										{ return getIntAt(4); }

	public void setDataFormat(int f)								{ setIntAt(4, f); }
	
	/** @private Reserved 6 bytes */

	public int getDataRefIndex()						{ return getShortAt(14); }
	public void setDataRefIndex(int i)					{ setShortAt(14, (short) i); }

	/* Clones the QT description. */
	public Object clone()											{ return new SampleDescription(makeAndCopyHandle(), null, false); }
	public String toString()
	{
		return getClass().getName() + "[format=" + QTUtils.fromOSType(getDataFormat()) + "]";
	}
	/** @private */
	private static native void SetHandleSize(int h, int size);
	/** @private */
	private static native short MemError();


	private static Object linkage;
	static 
	{
		class PrivelegedAction { 
		    void establish() {
 				linkage = java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
 					public Object run() {
						return QTNative.linkNativeMethods(SampleDescriptionClass == null ? 
								(SampleDescriptionClass = classForName("quicktime.std.movies.media.SampleDescription"))
								: SampleDescriptionClass
								);
 					}
 				});
		    }
		}
		new PrivelegedAction().establish(); 
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class SampleDescriptionClass;
}
