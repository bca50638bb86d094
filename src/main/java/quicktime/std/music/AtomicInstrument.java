/*
 * Wraps a QuickTime atom container that describes a custom instrument. The container is either
 * newly allocated through the native constructor path or handed in as an existing handle. The note
 * allocator's pick/edit dialog can write into the container, and the container can then be turned
 * into a NoteChannel by locking it and passing its dereferenced pointer.
 */
package quicktime.std.music;

import com.apple.mrj.macos.carbon.CarbonAccess;
import com.apple.mrj.macos.carbon.CarbonEventClient;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.AtomContainer;
import quicktime.util.QTUtils;

/**
 	A simple way to defined a custom instrument.
 */

public final class AtomicInstrument extends AtomContainer implements QuickTimeLib { 
	/**
	 * Holds the result of binding this class's native methods; the static block runs that binding
	 * once, with privileges, when the class loads.
	 */
	private static Object linkage;

	static {
		linkage = (AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(AtomicInstrument.class);
				}
			}));
	} 

	int res = 0;

	private static native short QTNewAtomContainer(int[] id);

	/**
	 * The container handle comes back in container[0]. A nonzero status is thrown here, so no
	 * object is ever built around a failed allocation.
	 */
	private static int allocate() throws StdQTException {
		int[] container = new int[]{0};
		short err = QTNewAtomContainer(container);
		if (err != 0)
			throw new StdQTException(err);
		return container[0];
	}

	public AtomicInstrument() throws QTException {
		super(allocate(), null, false);
	}

	/**
	 * Wraps an existing container handle; ref goes to the superclass as the owner, as
	 * MusicComponent.getPartAtomicInstrument does with itself.
	 */
	AtomicInstrument(int container, Object ref) {
		super(container, ref, false);
	}

	public void pickEditInstrument(NoteAllocator noteAllocator, final String prompt, final int flags)
		throws StdQTException
	{
		// Captured as a final local so the anonymous Carbon callback can use the handle; the other
		// branch reads _ID() directly.
		final int container = this._ID();
		int res = 0;
		// Mac OS X: run the dialog through the Carbon event client
		if (QTSession.isCurrentOS(4))
		{
			System.out.println("New NAPickEditInstrument");
			res = ((Integer)CarbonAccess.invokeCarbonEventClient(
				new CarbonEventClient() {
					public Object invoke()
					{
						int res = 0;
						res = NAPickEditInstrument(QTObject.ID(noteAllocator),
							0,
							QTUtils.String2PString(prompt, 255),
							0,
							0,
							container,
							flags);
						return new Integer(res);					
					}
				}));
			StdQTException.checkError(res);
		}
		else
		{
			// Off the Carbon path, the native dialog runs while holding the shared
			// QTNative.globalsLock, and a nonzero status is thrown by checkError.
			synchronized (QTNative.globalsLock) {
				StdQTException.
					checkError(NAPickEditInstrument(QTObject.ID(noteAllocator),
						0,
						QTUtils.String2PString(prompt, 255),
						0,
						0,
						_ID(),
						flags));
			}
		}
	}

 
	private static native int NAPickEditInstrument(int na,
		int where,
		byte[] prompt,
		int message,
		int refCon,
		int container,
		int flags);

	public NoteChannel newNoteChannel(int p) throws QTException {
		return newNoteChannel(NoteAllocator.getDefault(), p);
	}

	public NoteChannel newNoteChannel(NoteAllocator noteAllocator, int p) throws StdQTException {

		int[] outChannel = new int[1];
		// The lock state is read before getPtr() locks the handle, so the handle is unlocked
		// afterwards only if it was unlocked on entry; a caller's own lock survives the call.
		boolean wasLocked = isLocked();
		int result  = NANewNoteChannelFromAtomicInstrument(QTObject.ID(noteAllocator), 
			getPtr(), p, outChannel);

		if (!wasLocked)
			unlock();

		StdQTException.checkError(result);

		return new NoteChannel(noteAllocator, outChannel[0], null);
	}

	int getPtr() {
		return lockAndDeref(0);
	}


	private static native int NANewNoteChannelFromAtomicInstrument(int noteAlloc, 
		int note, int id, int[] outChannel);

}
