/*
 * Describes sound samples in a 36-byte layout. The 16-byte base description comes first, then
 * version and revision shorts at 16 and 18 and a vendor int at 20. Four shorts at 24 to 30 hold
 * channels, sample size, compression ID and packet size, and the unsigned fixed-point sample rate
 * sits at 32. Extensions are added, removed and fetched through native calls on this handle.
 */
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianFlipSpec;
import quicktime.util.QTHandle;
import quicktime.util.QTHandleRef;
import quicktime.util.QTUtils;

/**
 * Information about compressed sound in a sound media
 */
public final class SoundDescription extends SampleDescription implements QuickTimeLib
{
	/**
	 * Hides the base class's 16-byte size; the data-format constructor allocates this many bytes.
	 */
	public static final int kNativeSize = 36;
	
	protected static EndianDescriptor makeED()
	{
		EndianDescriptor ed = SampleDescription.makeED();
		ed.addFlipSpec(new EndianFlipSpec(16, 2, 2)); 	// version, revLevel
		ed.addFlipSpec(new EndianFlipSpec(20, 4, 1)); 	// vendor, 
		// One spec covers the four consecutive 2-byte fields from offset 24 to 31.
		ed.addFlipSpec(new EndianFlipSpec(24, 2, 4));	// numChannels, sampleSize, compressionID, packetSize
		ed.addFlipSpec(new EndianFlipSpec(32, 4, 1)); 	// sampleRate
		return ed;
	}
	
	/** @private */
	private static EndianDescriptor ed;
	/**
	 * Built on the first call and cached in ed, then returned to every later caller.
	 */
	public static EndianDescriptor getEndianDescriptor()
	{
		if (ed == null)
			ed = makeED();
		return ed;
	}	

	/**
	 * Creates a new SoundDescription with the given data format.
	 */
	public SoundDescription(int dataFormat) throws QTException					{ super(kNativeSize, true, dataFormat); }
	/**
	 * Wraps an existing handle, as clone does with the copy from makeAndCopyHandle.
	 */
	private SoundDescription(int h, Object o)									{ super(h, null, false); }
	
	/** @private */
	public Object clone()														{ return new SoundDescription(makeAndCopyHandle(), null); }

	/* @private */
	public void setVersion(int v)											{ setShortAt(16, (short) v); }
	public int getVersion()													{ return getShortAt(16); }
	
	/* @private */
	public void setRevLevel(int revLevel)									{ setShortAt(18, (short) revLevel); }
	public int getRevLevel()												{ return getShortAt(18); }
	
	/* @private */
	public void setVendor(int vendor)										{ setIntAt(20, vendor); }
	public int getVendor()													{ return getIntAt(20); }
	
	/* @private */
	public void setNumberOfChannels(int c)									{ setNumChannels(c); }
	/**
	 * Alias of getNumChannels; both read the same short at offset 24.
	 */
	public int getNumberOfChannels()										{ return getNumChannels(); }
	
	/* @private */
	public void setNumChannels(int channels)								{ setShortAt(24, (short) channels); }
	/**
	 * Reads back the short written by setNumChannels, whose cast keeps the low 16 bits, so 40000
	 * comes back as -25536.
	 */
	public int getNumChannels()												{ return getShortAt(24);  }

	/* @private */
	public void setSampleSize(int s)										{ setShortAt(26, (short) s); }
	public int getSampleSize()												{ return getShortAt(26); }
	
	/* @private */
	public void setCompressionID(int compressionID)							{ setShortAt(28, (short) compressionID); }
	public int getCompressionID()											{ return getShortAt(28); }
	
	/* @private */
	public void setPacketSize(int packetSize)								{ setShortAt(30, (short) packetSize); }
	public int getPacketSize()												{ return getShortAt(30); }
	
	/* @private */
	public void setSampleRate(float samplesperSecond)						{ setIntAt(32, QTUtils.X2UFix(samplesperSecond)); }
	/**
	 * Reverses the unsigned fixed-point encoding that setSampleRate applies with QTUtils.X2UFix.
	 */
	public float getSampleRate()											{ return QTUtils.UFix2X(getIntAt(32)); }
	/**
	 * Adds 0.5 and truncates, rounding positive rates to the nearest integer: 22254.545 becomes
	 * 22255.045, then 22255.
	 */
	public int getSampleRateRounded()										{ return (int) (QTUtils.UFix2X(getIntAt(32)) + .5); }

	public String toString()
	{
		// Shows the format as a four-character code through QTUtils.fromOSType.
		return getClass().getName() + "[format=" + QTUtils.fromOSType(getDataFormat()) + ",numChannels=" + getNumberOfChannels() +
				",sampleSize=" + getSampleSize() + ",sampleRate=" + getSampleRate() + "]";
	}
	
	/**
	 * @private Add a sound extension.
	 */
	public void addExtension(QTHandleRef h, int extensionType) throws QTException
	{
		// Passes the native IDs of both handles; checkError turns a failing native status into an
		// exception.
		StdQTException.checkError(AddSoundDescriptionExtension(_ID(), QTObject.ID(h), extensionType));
	}
	
	/**
	 * Remove a sound extension
	 */
	public void removeExtension(int extensionType) throws QTException
	{
		StdQTException.checkError(RemoveSoundDescriptionExtension(_ID(), extensionType));
	}

	public QTHandle getExtension(int extensionType) throws QTException
	{
		// Delegates the lookup to QTHandle.fromSoundDescription with this description.
		return QTHandle.fromSoundDescription(this, extensionType);
	}

	private static native short AddSoundDescriptionExtension(int desc, int extension, int extensionType);
	private static native short RemoveSoundDescriptionExtension(int desc, int extensionType);


	private static Object linkage;
	/**
	 * Links this class's native methods once at class load, inside a privileged block.
	 */
	static 
	{
		class PrivelegedAction { 
		    void establish() {
 				linkage = java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
 					public Object run() {
						return QTNative.linkNativeMethods(SoundDescriptionClass == null ? 
								(SoundDescriptionClass = classForName("quicktime.std.movies.media.SoundDescription"))
								: SoundDescriptionClass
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
	static Class SoundDescriptionClass;
}
