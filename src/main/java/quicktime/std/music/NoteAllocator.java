/*
 * Wraps a QuickTime note allocator component and forwards its ID to native calls for channels,
 * dialogs, music device registration and MIDI setup. Most methods turn a failing status into a
 * StdQTException through checkError. Count and index queries instead treat a negative return as
 * the error and a nonnegative one as the answer. The two dialog methods run through the Carbon
 * event client on Mac OS X and otherwise under QTNative.globalsLock. A static cached instance
 * serves callers such as AtomicInstrument.newNoteChannel.
 */
package quicktime.std.music;

import com.apple.mrj.macos.carbon.CarbonAccess;
import com.apple.mrj.macos.carbon.CarbonEventClient;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.io.QTFile;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.Pict;
import quicktime.std.StdQTException;
import quicktime.std.comp.Component;
import quicktime.std.movies.Track;
import quicktime.util.QTUtils;

/**
 	A wrapper for QuickTime's NoteAllocator class.
 	It provides methods for using QTMusic
 */

public final class NoteAllocator extends Component implements QuickTimeLib { 
	private static Object linkage;

	static {
		linkage = (AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(NoteAllocator.class);
				}
			}));
	} 

	/**
		Get the default allocator.
	*/
	static NoteAllocator defaultNA = null;
	/**
	 * Returns the cached allocator, creating a new one on first use or when stillValid() reports
	 * the cached one as no longer usable; that creation may throw QTException.
	 */
	public static NoteAllocator getDefault() throws QTException {
		if (defaultNA == null)
			defaultNA = new NoteAllocator();
		else 
			if (!defaultNA.stillValid())
				defaultNA = new NoteAllocator();
		return defaultNA;
	}

	/**
		Get the first available allocator.
	*/
	public NoteAllocator() throws QTException {
		this(0);
	}

	/**
		Get the next available allocator after na.
	*/
	public NoteAllocator(int na) throws QTException {
		super(0x6e6f7461, na);
	}

	/**
	 * Package-level constructor that wraps a known component ID with the given owner.
	 */
	NoteAllocator(int id, Object owner) {
		super(id, owner);
	}

	/**
		Get the number of NoteChannels avialable.
	*/
	public int numNoteChannels() throws StdQTException {
		// Index 0 with null outputs asks only for the count. A negative result is an error code
		// and is thrown; anything else is the number of channels.
		int result = NAGetIndNoteChannel(_ID(), 0, null, null);
		if (result < 0)
			StdQTException.checkError(result);
		return result;
	}

	/**
		Get a specific NoteChannel
	*/
	public NoteChannel getIndNoteChannel(int index)
		throws StdQTException
	{
		int[] chID = new int[1];
		int[] nadID = new int[1];
		// A negative result is thrown; otherwise chID[0] holds the channel, which is wrapped with
		// this allocator as its owner. The value written to nadID is not used.
		int result = NAGetIndNoteChannel(_ID(), index, chID, nadID);
		if (result < 0)
			StdQTException.checkError(result);
		return new NoteChannel(this, chID[0], this);
	}

	private static native int NAGetIndNoteChannel(int na, int where, int[] chID, int[] nadID);
	/**
		Performs the note allocator's periodic task.
	*/
	public void task() throws StdQTException {
		StdQTException.checkError(NATask(_ID()));
	}
	private static native int NATask(int na);

	/**
	 * Carries the native status of the Carbon dialog path from the callback to the check that
	 * follows; both dialog methods write it.
	 */
	int res;

	/**
		Display a dialog allowing the user to pick song tracks.
	*/
	public void pickArrangement(final String prompt, final Track song, final String songName) throws StdQTException {
		// Captured as a final local because the anonymous callback needs the handle; the prompt
		// and song name become Pascal strings of at most 255 characters.
		final int allocator = this._ID();
		if (QTSession.isCurrentOS(4))
		{
			// invokeCarbonEventClient returns the Integer the callback built, so res is set inside
			// the callback and again from the return value before checkError throws on failure.
			res = ((Integer)CarbonAccess.invokeCarbonEventClient(
				new CarbonEventClient() { 
					public Object invoke()
					{
						res = NAPickArrangement(allocator,
							0,
							QTUtils.String2PString(prompt, 255),
							0,
							0, 
							QTObject.ID(song),
							QTUtils.String2PString(songName, 255));
						return new Integer(res);
					}
				}
			));
		StdQTException.checkError(res);
		}
		else
		{	
			// On other systems the dialog is called directly while holding the shared globalsLock.
			synchronized (QTNative.globalsLock) {
				StdQTException.checkError(NAPickArrangement(_ID(),
					0, 
					QTUtils.String2PString(prompt, 255), 
					0, 
					0,
					QTObject.ID(song),
					QTUtils.String2PString(songName, 255)));
			}
		}
	}

	private static native int NAPickArrangement(int na,
		int where,
		byte[] prompt,
		int message,
		int refCon,
		int song,
		byte[] songName );

	/**
		Display a copyright dialog.
	*/
	public void copyrightDialog(final Pict aboutPicture,
		final String authorTxt,
		final String copyrightTxt,
		final String otherTxt,
		final String song)
		throws StdQTException
	{
		final int allocator = this._ID();
		if (QTSession.isCurrentOS(4)) {
			// Follows the same pattern as pickArrangement; the callback passes zero for the where
			// and message arguments and returns its status as an Integer.
			res = ((Integer) CarbonAccess.invokeCarbonEventClient(
				new CarbonEventClient() {
					public Object invoke()
					{
						res = NACopyrightDialog(allocator,
							QTObject.ID(aboutPicture),
							QTUtils.String2PString(authorTxt, 255),
							QTUtils.String2PString(copyrightTxt, 255),
							QTUtils.String2PString(otherTxt, 255),
							QTUtils.String2PString(song, 255),
							0,
							0);
						return new Integer(res);
					}
				}));
			StdQTException.checkError(res);
		}
		else {
			synchronized (QTNative.globalsLock) {
				StdQTException.checkError(NACopyrightDialog(_ID(),
					QTObject.ID(aboutPicture),
					QTUtils.String2PString(authorTxt, 255),
					QTUtils.String2PString(copyrightTxt, 255),
					QTUtils.String2PString(otherTxt, 255),
					QTUtils.String2PString(song, 255),
					0,
					0));
			}
		}
	}

	private static native int NACopyrightDialog(int na,
		int aboutPicture,
		byte[] authorTxt,
		byte[] copyrightTxt,
		byte[] otherTxt,
		byte[] song,
		int where,
		int message);

	/**
		Get the number of music components currently registered.
	*/
	public int numMusicComponents() throws StdQTException {
		// As with numNoteChannels, index 0 with null buffers requests only the count, and a
		// negative value is thrown as an error.
		int result = NAGetRegisteredMusicDevice(_ID(), 0, null, null, null, null);
		if (result < 0)
			StdQTException.checkError(result);
		return result;
	}

	/**
		Register a sound bank file with a specific name.
	*/
	public String registerMusicDevice_SoundBank(QTFile sfile)
		throws QTException
	{
		// The 32-byte buffer receives a Pascal-string name from the native call, with its length
		// in byte 0, and is converted on return; kind 0 and connections built from the file are
		// passed in.
		byte[] name = new byte[32];
		StdQTException.checkError(NARegisterMusicDevice(_ID(),
			0,
			name,
			(new SynthesizerConnections(sfile)).getBytes()));
		return QTUtils.PString2String(name, 0);
	}

	/**
		Register a new music compoent.
	*/
	public void registerMusicDevice(int where, String name, SynthesizerConnections sc)
		throws StdQTException
	{
		// The name is converted to a Pascal string of at most 31 characters, which fits the
		// 32-byte name buffers used elsewhere here.
		StdQTException.checkError(NARegisterMusicDevice(_ID(),
			where,
			QTUtils.String2PString(name, 31),
			sc.getBytes()));
	}

	/**
		Unregister a music component.
	*/
	public void unregisterMusicDevice(int where) throws StdQTException {
		StdQTException.checkError(NAUnregisterMusicDevice(_ID(), where));
	}

	/**
		Get info on music components currently registered.
	*/
	public MusicComponentInfo getRegisteredMusicDevice(int where) throws StdQTException {
		byte[] name = new byte[256];
		int[] synthType = new int[1];
		SynthesizerConnections sc = new SynthesizerConnections();
		int[] mc = new int[1];

		// A negative result is thrown; any other result fills the four outputs. The name is a
		// Pascal string: byte 0 holds its length and the characters follow, so a 5-character name
		// is read from bytes 1 to 5.
		int result = NAGetRegisteredMusicDevice(_ID(), where, synthType, name, sc.getBytes(), mc);
		if (result < 0)
			StdQTException.checkError(result);
		MusicComponentInfo mci = new MusicComponentInfo();
		mci.synthType = synthType[0];
		mci.name = new String(name, 1, name[0]);
		// The returned MusicComponent wraps the native ID with a null owner.
		mci.mc = new MusicComponent(mc[0], null);
		mci.connections = sc;
		return mci;
	}

	private static native int NAGetRegisteredMusicDevice(int na, int index, int[] synthType, byte[] name, byte[] sc, int[] mc);
	private static native int NARegisterMusicDevice(int na, int kind, byte[] name, byte[] scp);
	private static native int NAUnregisterMusicDevice(int na, int dwType);

	/**
		Get the current default input device.
	*/
	public SynthesizerConnections getDefaultMIDIInput() throws StdQTException {
		SynthesizerConnections sc = new SynthesizerConnections();
		// The native call fills the new SynthesizerConnections bytes in place, and the object is
		// returned only after a zero status.
		StdQTException.checkError(NAGetDefaultMIDIInput(_ID(), sc.getBytes()));
		return sc;
	}

	/**
		Set the NA to use sc in addition to or instead of the current default MIDI input device.
	*/
	public void setDefaultMIDIInput(SynthesizerConnections sc)
		throws StdQTException
	{
		StdQTException.checkError(NASetDefaultMIDIInput(_ID(), sc.getBytes()));
	}

	/**
		Store a musical configuration across reboots.
	*/
	public void saveMusicConfiguration() throws StdQTException {
		StdQTException.checkError(NASaveMusicConfiguration(_ID()));
	}

	/**
		Returns a list of valid MIDI ports.
	*/
	public QTMIDIPortList getMIDIInPorts() throws QTException {
		int[] midiPorts = new int[1];
		// Passing null for the output array requests only the input-port handle, and
		// getMIDIOutPorts does the same with the arguments swapped. The handle written to
		// midiPorts[0] is wrapped in a QTMIDIPortList.
		StdQTException.checkError(NAGetMIDIPorts(_ID(), midiPorts, null));
		return new QTMIDIPortList(midiPorts[0]);
	}
	
	/**
		Returns a list of valid MIDI ports.
	*/
	public QTMIDIPortList getMIDIOutPorts() throws QTException {
		int[] midiPorts = new int[1];
		StdQTException.checkError(NAGetMIDIPorts(_ID(), null, midiPorts));
		return new QTMIDIPortList(midiPorts[0]);
	}

	private static native int NAGetDefaultMIDIInput(int na, byte[] scp);
	private static native int NASetDefaultMIDIInput(int na, byte[] scp);
	private static native int NASaveMusicConfiguration(int na);
	private static native int NAGetMIDIPorts(int na, int[] inputPorts, int[] outputPorts);
	/**
		Remove this allocator as the default MIDI input source.
	*/
	public void loseDefaultMIDIInput() throws StdQTException {
		StdQTException.checkError(NALoseDefaultMIDIInput(_ID()));
	}
	private static native int NALoseDefaultMIDIInput(int na);
}
