package quicktime.std.music;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.comp.Component;
import quicktime.util.QTUtils;

/**
 	A wrapper class of QuickTime's MusicComponent.
 */
 
public final class MusicComponent extends Component implements QuickTimeLib { 
	private static Object linkage;

	static
	{
		linkage = (AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return QTNative.linkNativeMethods(MusicComponent.class);
				}
			}));
	} 

	/**
		Get the the first available music component.
	*/
	public MusicComponent() throws QTException {
		// Zero starts the search from the first music component.
		this(0);
	}
	
	/**
		Get the the next available music component after the one provided.
	*/
	public MusicComponent(int mc) throws QTException {
		// The first argument is the component type. mc is the component the search continues
		// after.
		super(0x6d757369, mc);
	}

	/**
	 * Wraps an existing component ID without searching.
	 */
	MusicComponent(int id, Object owner) {
		super(id, owner);
	}

	/**
		Return a description object of the underlying music component.
	*/
	public SynthesizerDescription getDescription() throws StdQTException {
		SynthesizerDescription sd = new SynthesizerDescription();
		// The native call fills the description's byte buffer in place.
		StdQTException.checkError(MusicGetDescription(_ID(), sd.getBytes()));
		return sd;
	}

	/**
		Get a part atomic instrument from the one provided.
	*/
	public AtomicInstrument getPartAtomicInstrument(int part,
		int flags)
		throws StdQTException
	{
		int[] instrument = new int[]{0};
		StdQTException.checkError(MusicGetPartAtomicInstrument(_ID(),
			part,
			instrument,
			flags));
		// A zero handle means the part has no atomic instrument, and null is returned. The
		// instrument is given this component as its ref.
		return (instrument[0] == 0) ? null : new AtomicInstrument(instrument[0], this);
	}

	private static native int MusicGetPartAtomicInstrument(int mc, 
		int part, int[] instrument, int flags);

	/**
		Get a knob from the component
	*/
	public int getKnob(int what) throws StdQTException {
		// The knob value and any error share one return int. A result whose upper 16 bits equal
		// 0x8000 and lower 16 bits not 0 is thrown as that error. Any other result is returned as the
		// value.
		int result = MusicGetKnob(_ID(), what);
		if (((result >>> 16) == 0x8000) && ((result & 0x0000ffff) != 0))
			throw new StdQTException(result);
		return result;
	}
	
	/**
		Set a knob in the component
	*/
	public void setKnob(int what,
		int value)
		throws StdQTException
	{
		StdQTException.checkError(MusicSetKnob(_ID(), what, value));
	}

	private static native int MusicGetKnob(int mc, int what);
	private static native int MusicSetKnob(int mc, int what, int value);

	/**
		Get the part name.
	*/
	public String getPartName(int part) throws StdQTException {
		// 32 bytes hold a Pascal string of one length byte plus up to 31 characters.
		byte[] name = new byte[32];
		StdQTException.checkError(MusicGetPartName(_ID(), part, name));
		return QTUtils.PString2String(name, 0);
	}

	/**
		Set the part name.
	*/
	public void setPartName(int part, String name) throws StdQTException {
		// The name is cut to 31 characters so it fits the same 32-byte Pascal string that
		// getPartName reads.
		StdQTException.checkError(MusicSetPartName(_ID(), part, QTUtils.String2PString(name, 31)));
	}

	private static native int MusicGetPartName(int mc, int part, byte[] name);
	private static native int MusicSetPartName(int mc, int part, byte[] name);

	/**
		Set the master tune.
	*/
	public void setMasterTune(float tune) throws StdQTException {
		StdQTException.checkError(MusicSetMasterTune(_ID(), QTUtils.X2Fix(tune)));
	}
	
	/**
		Return the master tune.
	*/
	public float getMasterTune() throws StdQTException {
		// A negative result is an error code, so a negative tune is never returned. Non-negative
		// results are converted back with Fix2X.
		int tune = MusicGetMasterTune(_ID());
		if (tune < 0)
			throw new StdQTException(tune);
		else
			return QTUtils.Fix2X(tune);
	}

	/**
		Get a knob description for an instrument knob.
	*/	
	public KnobDescription getInstrumentKnobDescrption(int kd) throws StdQTException {
		// Each knob getter builds a fresh KnobDescription whose bytes the native call fills. kd
		// selects the knob.
		KnobDescription kdd = new KnobDescription();
		StdQTException.checkError(MusicGetInstrumentKnobDescription(_ID(), kd, kdd.getBytes()));
		return kdd;
	}

	/**
		Get a knob description for an drum knob.
	*/		
	public KnobDescription getDrumKnobDescrption(int kd) throws StdQTException {
		KnobDescription kdd = new KnobDescription();
		StdQTException.checkError(MusicGetDrumKnobDescription(_ID(), kd, kdd.getBytes()));
		return kdd;
	}
	
	/**
		Get a knob description for an knob.
	*/		
	public KnobDescription getKnobDescrption(int kd) throws StdQTException {
		KnobDescription kdd = new KnobDescription();
		StdQTException.checkError(MusicGetKnobDescription(_ID(), kd, kdd.getBytes()));
		return kdd;
	}
	
	private static native int MusicGetDescription(int mc, byte[] sd);

	private static native int MusicSetMasterTune(int mc, int tune);
	private static native int       MusicGetMasterTune(int mc);

	private static native int MusicGetInstrumentKnobDescription(int mc, int kd, byte[] kdd);
	private static native int MusicGetDrumKnobDescription(int mc, int kd, byte[] kdd);
	private static native int MusicGetKnobDescription(int mc, int kd, byte[] kdd);
}
