package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 The StreamMediaHandler provides a few of the services of the sound media handler
 for streams.
 */

public class StreamMediaHandler extends VideoMediaHandler implements QuickTimeLib, AudioMediaHandler {

  private static Object linkage;

  static {
    // The static initializer links this class's native methods inside doPrivileged before any
    // instance can call them.
    class PrivelegedAction {
      void establish() {
        linkage =
          AccessController.doPrivileged(
            new PrivilegedAction() {

              public Object run() {
                // The Class object is looked up only on first use and then cached in
                // streamMediaHandlerClass.
                return QTNative.linkNativeMethods(
                  streamMediaHandlerClass == null
                    ? (streamMediaHandlerClass =
                        classForName("quicktime.std.movies.media.StreamMediaHandler"))
                    : streamMediaHandlerClass);
              }
            });
      }
    };
    new PrivelegedAction().establish();
  }

  /**
   * Package-private, so instances are only created within this package from a native ID and its
   * owner object.
   */
  StreamMediaHandler(int ID, Object owner) {
    super(ID, owner);
  }


  /**
   Get the sound balance for this sound track. Balance is a value between -1.0
   and 1.0 indicating whether the sound should be played more in the left
   (negative) or right (positive) channel.
   The balance value is valid only for tracks that already contain sound
   data.
   @return the sound balance.
     * @throws StdQTException
   */

  public final float getBalance() throws StdQTException {
  	short[] bal = new short[1];
    StdQTException.checkError(MediaGetSoundBalance(_ID(), bal));
    // The raw value is converted with QTUtils.ShortFix2X, not with the division by 128 used in
    // SoundMediaHandler. setBalance must use the matching X2ShortFix.
    return QTUtils.ShortFix2X(bal[0]);
  }

  /**
   Sets the sound balance for this sound track.
   @param balance Requested balance value between -1.0 and 1.0.
     * @throws StdQTException
   */
  public final void setBalance(float balance) throws StdQTException {
	  // The balance is encoded with X2ShortFix, the inverse of the ShortFix2X conversion in
	  // getBalance.
	  StdQTException.checkError(MediaSetSoundBalance(_ID(), QTUtils.X2ShortFix(balance)));
  }

  /**
   Determine whether sound metering is enabled.
   @return true if sound metering is available and enabled.
     * @throws StdQTException
   */

  public final boolean getSoundLevelMeteringEnabled() throws StdQTException {
  	// A one-element array serves as the out parameter, and any nonzero byte means enabled.
  	byte[] enabled = {0};
    StdQTException.checkError(MediaGetSoundLevelMeteringEnabled(_ID(), enabled));
    return enabled[0] != 0;
  }

  /**
   Enable or disable sound metering.
   @param enable true to enable metering, false to disable it.
     * @throws StdQTException
   */
   
  public final void setSoundLevelMeteringEnabled(boolean enable) throws StdQTException {
    StdQTException.checkError(MediaSetSoundLevelMeteringEnabled(_ID(), (byte) (enable ? 1 : 0)));
  }

  
  /**
   Retrieve information about the current sound levels. This method provides information
   about the level and rate at which audio is being played by this sound track.
   To have the media handler calculate and return this information,
   sound metering must be enabled by calling <code>setSoundLevelMeteringEnabled</code>.
   @return LevelMeterInfo object
     * @throws StdQTException
   */

  public final LevelMeterInfo getSoundLevelMeterInfo() throws StdQTException {
    byte[] lmi = new byte[4];
    StdQTException.checkError(MediaGetSoundLevelMeterInfo(_ID(), lmi));
    return new LevelMeterInfo(lmi);
  }

  /**
   Retrieve the spectrum information for a sound track.
   @param numbands Number of spectrum bands to extract
   @return a MediaEQSpectrumBands object
     * @throws StdQTException
   */

  public final MediaEQSpectrumBands getSoundEqualizerBands(int numbands)
  		throws StdQTException {
    MediaEQSpectrumBands bands = new MediaEQSpectrumBands(numbands);
    StdQTException.checkError(MediaGetSoundEqualizerBands(_ID(), bands.getBytes()));
    return bands;
  }

  /**
   Set the spectrum information for a sound track.
   @param bands MediaEQSpectrumBands object
     * @throws StdQTException
   */

  public final void setSoundEqualizerBands(MediaEQSpectrumBands bands)
  		throws StdQTException {
    StdQTException.checkError(MediaSetSoundEqualizerBands(_ID(), bands.getBytes()));
  }
  
  /**
   Retrieve the spectrum information for a sound track.
   @param numbands Number of spectrum bands to extract
   @return an int array containing the levels scaled 0-255
     * @throws StdQTException
   */

  public final int[] getSoundEqualizerBandLevels(int numbands) throws StdQTException {
    // A negative numbands throws NegativeArraySizeException before the native call. Zero yields an
    // empty result.
    byte[] rawbands = new byte[numbands];
    // This native call is made without holding QTNative.globalsLock.
    StdQTException.checkError(MediaGetSoundEqualizerBandLevels(_ID(), rawbands));
    int[] rval = new int[numbands];
    for (int i = 0; i < rval.length; i++)
      rval[i] = QTUtils.UByte2Int(rawbands[i]);
    return rval;
  }

  /**
   Set Bass and Treble levels for a sound track (-100 to 100)
   @param bass level to set bass at
   @param treble level to set treble at
 	 * @throws StdQTException
   */
   public final void setSoundBassAndTreble(int bass, int treble) throws StdQTException {
     // The casts keep only the low 16 bits. The documented range of -100 to 100 passes unchanged.
     StdQTException.checkError(MediaSetSoundBassAndTreble(_ID(), (short) bass, (short) treble));
   }
 
  /**
   Get Bass and Treble levels for a sound track (-100 to 100)
   @return two element array containing the bass and treble settings
 	 * @throws StdQTException
   */
   public final int [] getSoundBassAndTreble() throws StdQTException {
   	 short[] bass = {0};
   	 short[] treble = {0};
     StdQTException.checkError(MediaGetSoundBassAndTreble(_ID(), bass, treble));
     // The shorts widen to int with their sign kept.
     return new int[] {bass[0], treble[0]};
  }
  
  private static native int MediaGetSoundBalance(int mh, short[] balance);

  private static native int MediaSetSoundBalance(int mh, short balance);

  private static native int MediaGetSoundLevelMeteringEnabled(int mh, byte enabled[]);

  private static native int MediaSetSoundLevelMeteringEnabled(int mh, byte enabled);
  
  private static native int MediaGetSoundEqualizerBands(int mh, byte bandsbytes[]);

  private static native int MediaSetSoundEqualizerBands(int mh, byte bandsbytes[]);
  
  private static native int MediaSetSoundBassAndTreble(int mh, short bass, short treble);  
 
  private static native int MediaGetSoundBassAndTreble(int mh, short bass[], short treble[]);
 
  private static native int MediaGetSoundLevelMeterInfo(int mh, byte outBytes[]);

  private static native int MediaGetSoundEqualizerBandLevels(int mh, byte levels[]);

  static Class streamMediaHandlerClass;

  /**
   * The checked ClassNotFoundException becomes NoClassDefFoundError so it can escape the static
   * initializer.
   */
  static Class classForName(String cl) {
    try {
      return Class.forName(cl);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
