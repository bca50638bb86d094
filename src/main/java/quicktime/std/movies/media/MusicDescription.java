/*
 * Describes music samples by growing the 16-byte base sample description to 20 bytes, with a
 * 4-byte music flags field at offset 16. Any bytes past 20 hold a tune header. The tune header is
 * copied between this handle and a MusicData handle with the native BlockMove while both are
 * locked.
 */
package quicktime.std.movies.media;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.InterfaceLib;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.std.StdQTException;
import quicktime.std.music.MusicData;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianFlipSpec;

/**
 * Information about music data in a music media
 */
public final class MusicDescription extends SampleDescription implements InterfaceLib, PrimitivesLib
{
	private static final int kNativeSize = 20;
	
	protected static EndianDescriptor makeED()
	{
		EndianDescriptor ed = SampleDescription.makeED();
		// Byte-swaps one 4-byte value at offset 16 on top of the base layout.
		ed.addFlipSpec(new EndianFlipSpec(16, 4, 1)); 	// musicFlags
		return ed;
	}
	
	/** @private */
	private static EndianDescriptor ed;
	public static EndianDescriptor getEndianDescriptor()
	{
		if (ed == null)
			ed = makeED();
		return ed;
	}	

	public MusicDescription() throws QTException				{ super(kNativeSize, true, 1836413801 /* 'musi' */); }
	private MusicDescription(int h)							{ super(h, null, false); }
	
	public Object clone()										{ return new MusicDescription(makeAndCopyHandle()); }

	public void setMusicFlags(int musicFlags)					{ setIntAt(16, musicFlags); }
	
	public int getMusicFlags()									{ return getIntAt(16); }
	
	public MusicData getTuneHeader() throws QTException
	{
		// A size of exactly 20 means there is no tune header, so the result is null.
		if (getSize() == kNativeSize)
			return null;
		// For a 52-byte description this makes a 32-byte MusicData.
		MusicData md = new MusicData(getSize() - kNativeSize);
		md.lock();
		// Reads the data address held by the MusicData handle; locking it first keeps that address
		// fixed during the copy.
		int tuneHeader = getIntFromPointer(QTObject.ID(md), 0);
		// Remembered before lockAndDeref locks the handle, so only a lock taken here is released
		// afterwards.
		boolean wasLocked = isLocked();
		BlockMove(lockAndDeref(kNativeSize), tuneHeader, getSize() - kNativeSize);
		if (!wasLocked) {
			unlock();
		}
		md.unlock();	
		return md;
	}

	public void setTuneHeader(MusicData md) throws StdQTException
	{
		int mdSize = md.getSize();
		// Resizing first gives the copy room and updates the size field at offset 0.
		setSize(kNativeSize + mdSize);
		md.lock();
		int tuneHeader = getIntFromPointer(QTObject.ID(md), 0);
		boolean wasLocked = isLocked();
		BlockMove(tuneHeader, lockAndDeref(kNativeSize), mdSize);
		if (!wasLocked) {
			unlock();
		}
		md.unlock();	
	}

	private static native void BlockMove(int src, int dest, int size);
	private static native int getIntFromPointer(int h, int offset);

	private static Object linkage;
	static 
	{
		class PrivelegedAction { 
		    void establish() {
 				linkage = java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {
 					public Object run() {
						return QTNative.linkNativeMethods(MusicDescriptionClass == null ? 
								(MusicDescriptionClass = classForName("quicktime.std.movies.media.MusicDescription"))
								: MusicDescriptionClass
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
	static Class MusicDescriptionClass;
}
