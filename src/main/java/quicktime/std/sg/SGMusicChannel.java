package quicktime.std.sg;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.MusicDescription;
import quicktime.std.movies.media.SampleDescription;
import quicktime.std.music.ToneDescription;

/**   
 * The SGMusicChannel class represents a sequence grabber music channel.
 */
public final class SGMusicChannel extends AudioChannel implements QuickTimeLib {

	private static Object linkage;
  static {
    new PrivelegedAction().establish();
  }
  	static class PrivelegedAction {
		void establish() {

      java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

        public Object run() {
          linkage = QTNative.linkNativeMethods(SGMusicChannel.class);
          return null;
        }
      });
    }
  }

	/**
	 * Wraps an existing channel id, as used by SGDispatcher for a 'musi' subtype.
	 */
	SGMusicChannel(int id, SequenceGrabber s) throws StdQTException {
		super(id, s);
	}
	/**
	 * Allocates a new music channel in the given grabber.
	 */
	public SGMusicChannel(SequenceGrabber s) throws StdQTException {
		super(s, 1836413801); // 'musi'
	}
	
	/**
	 * getSampleDescription fills this object, so the cast in getMusicDescription always succeeds.
	 */
	final SampleDescription makeDescription() throws QTException { return new MusicDescription(); }
	
/**   
 * Returns the sample description of the music data being recorded to a channel.
 * @return This method returns a MusicDescription object.
 */
	public final MusicDescription getMusicDescription() throws QTException {
		return (MusicDescription)getSampleDescription(); }
	
	
/**   
 * Returns a description of the instrument used by this music channel.
 * @return This method returns a ToneDescription object.
 * @see #setInstrument
 */
	public ToneDescription getInstrument() throws StdQTException {
		// The native call fills the ToneDescription's bytes in place.
		ToneDescription t = new ToneDescription();
		StdQTException.checkError(SGGetInstrument(_ID(), t.getBytes()));
		return t;
		}
	private static native int SGGetInstrument(int chan, byte[] inst);


/**   
 * Specifies the instrument to use for a music channel.
 * @param inst A ToneDescription object describing the instrument.
 * @see #getInstrument
 */
	public void setInstrument(ToneDescription inst) throws StdQTException {
		StdQTException.checkError(SGSetInstrument(_ID(), inst.getBytes()));
		}
	private static native int SGSetInstrument(int chan, byte[] inst);

}
