package quicktime.std.sg;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**   
 * All classes that represent a sequence grabber audio channel extend the AudioChannel class.
 */
public abstract class AudioChannel extends SGChannel implements QuickTimeLib {

	/**
	 * Runs when the class loads, so the native methods declared here are linked before any
	 * instance can call them. doPrivileged lets the link proceed under this class's own
	 * permissions rather than the caller's.
	 */
	private static Object linkage;
  static {
    new PrivelegedAction().establish();
  }
  	static class PrivelegedAction {
		void establish() {

      java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

        public Object run() {
          linkage = QTNative.linkNativeMethods(AudioChannel.class);
          return null;
        }
      });
    }
  }

	AudioChannel(int id, SequenceGrabber s) throws StdQTException {
		super(id, s);
	}
	AudioChannel(SequenceGrabber s, int channelType) throws StdQTException {
		super(s, channelType);
	}
	
	/**   
	* Sets the volume for a specified sequence grabber audio channel.
	* @param volume A 32-bit floating-point value representing the new volume.
	* @see #getVolume
	*/
	public void setVolume(float volume) throws StdQTException {
		// The native call takes a 16-bit fixed-point value, so the float is narrowed with
		// X2ShortFix and any precision beyond that format is lost.
		StdQTException.checkError(SGSetChannelVolume(_ID(), QTUtils.X2ShortFix(volume)));
	}
	private static native int SGSetChannelVolume(int id, short volume);
	/**   
	* Gets the volume for a specified sequence grabber audio channel.
	* @return A 32-bit floating-point value showing the current volume.
	* @see #setVolume
	*/
	public float getVolume() throws StdQTException {
		// The one-element array is an out parameter that the native call fills.
		short[] volume = { 0 }; // of type fixed
		StdQTException.checkError(SGGetChannelVolume(_ID(), volume));
		return QTUtils.ShortFix2X(volume[0]);
	}
	private static native int SGGetChannelVolume(int id, short[] volume);

}
