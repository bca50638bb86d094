package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 * Implementation of the MPEG MediaHandler API, with video and audio media handler functions.
 */
public class MPEGMediaHandler extends VideoMediaHandler implements QuickTimeLib, AudioMediaHandler {
  static Class mpegMediaHandlerClass;
  private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
      return QTNative.linkNativeMethods(mpegMediaHandlerClass == null ? (mpegMediaHandlerClass =
        classForName("quicktime.std.movies.media.MPEGMediaHandler")) : mpegMediaHandlerClass);
    }
  });
  MPEGMediaHandler(int id, Object owner) {
    super(id, owner);
  }

  /**
   * Get the balance.
   * @return left vs. right balance. -1 for full left, 1 for full right, 0 - center
   */
  public final float getBalance() throws StdQTException {
    short[] balance = new short[1];
    StdQTException.checkError(MediaGetSoundBalance(_ID(), balance));
    // The balance arrives as a short fixed-point value and is converted to float.
    return QTUtils.ShortFix2X(balance[0]);
  }

  /**
   * Set the balance.
   * @param balance a value in range -1,1
   */
  public final  void setBalance(float balance) throws StdQTException {
    // The float is converted back to short fixed-point before the native call.
    StdQTException.checkError(MediaSetSoundBalance(_ID(), QTUtils.X2ShortFix(balance)));
  }

  /**
   * Get the state of the sound level metering.
   * This switch just turns measuring audio levels on/off.
   * @see #getSoundLevelMeterInfo
   * @return true if the sound level meter is active
   */
  public final boolean getSoundLevelMeteringEnabled() throws StdQTException {
    byte[] enabled = new byte[1] ;
    StdQTException.checkError(MediaGetSoundLevelMeteringEnabled(_ID(), enabled));
    return enabled[0] != 0;
  }

  /**
   * Turn level metering on/off.
   */
  public final void setSoundLevelMeteringEnabled(boolean enableLevelMeter) throws StdQTException {
    StdQTException.checkError(MediaSetSoundLevelMeteringEnabled(_ID(), (byte)(enableLevelMeter?1:0)));
  }

  /**
   * Get the sound level meter data.
   * @return an instance of LevelMeterInfo.
   */
  public final LevelMeterInfo getSoundLevelMeterInfo() throws StdQTException {
    // A fixed 4-byte buffer is filled natively and parsed by LevelMeterInfo.
    byte[] data = new byte[4];
    StdQTException.checkError(MediaGetSoundLevelMeterInfo(_ID(), data));
    return new LevelMeterInfo(data);
  }

  /**
   * Get information about the current equalizer settings.
   * @return the equalizer spectrum bands
   */
  public final MediaEQSpectrumBands getSoundEqualizerBands(int band) throws StdQTException {
    // band sizes the structure whose bytes the native call fills in place.
    MediaEQSpectrumBands pBandsPtr = new MediaEQSpectrumBands(band);
    StdQTException.checkError(MediaGetSoundEqualizerBands(_ID(), pBandsPtr.getBytes()));
    return pBandsPtr;
  }

  /**
   * Set equalizer bands.
   * @param pBandsPtr data
   */
  public final void setSoundEqualizerBands(MediaEQSpectrumBands pBandsPtr) throws StdQTException {
    StdQTException.checkError(MediaSetSoundEqualizerBands(_ID(), pBandsPtr.getBytes()));
  }

  /**
   * Set the media's bass and treble levels. The values are passed on as 16-bit values.
   */
  public final void setSoundBassAndTreble(int theBass, int theTreble) throws StdQTException {
    // Values are narrowed to 16 bits, so out-of-range input wraps: 70000 becomes 4464.
    StdQTException.checkError(MediaSetSoundBassAndTreble(_ID(), (short)theBass, (short)theTreble));
  }

  /**
   * Retrieve the media's bass and treble levels.
   * @return the bass and treble as int array.
   * @see #setSoundBassAndTreble
   */
  public final int[] getSoundBassAndTreble() throws StdQTException {
    short[] bass = {0}, treble = {0};
    StdQTException.checkError(MediaGetSoundBassAndTreble(_ID(), bass, treble));
    // Widened back to int, keeping the sign of each short.
    return new int[] { bass[0], treble[0] };
  }

  /**
   * Get the equalizer band levels, one unsigned level per band.
   */
  public final int[] getSoundEqualizerBandLevels(int band) throws StdQTException {
    // band is the buffer length; a negative value throws NegativeArraySizeException before the
    // native call.
    byte[] rawLevels = new byte[band];
    StdQTException.checkError(MediaGetSoundEqualizerBandLevels(_ID(), rawLevels));
    int[] levels = new int[band];
    for (int i=0; i < levels.length; i++) {
      // Levels are unsigned bytes: 0xFF reads as 255, not -1.
      levels[i] = QTUtils.UByte2Int(rawLevels[i]);
    }
    return levels;
  }

  private native static int MediaGetSoundEqualizerBands(int mh, byte[] data);
  private native static int MediaSetSoundEqualizerBands(int mh, byte[] data);
  private native static int MediaGetSoundLevelMeterInfo(int mh, byte[] data);
  private native static int MediaGetSoundLevelMeteringEnabled(int mh, byte[] data);
  private native static int MediaSetSoundLevelMeteringEnabled(int mh, byte data);
  private native static int MediaGetSoundBalance(int mh, short[] balance);
  private native static int MediaSetSoundBalance(int mh, short balance);
  private native static int MediaGetSoundEqualizerBandLevels(int mh, byte[] level);
  private native static int MediaSetSoundBassAndTreble(int mh, short bass, short treble);
  private native static int MediaGetSoundBassAndTreble(int mh, short[] bass, short[] treble);
  /**
   * Turns the checked lookup failure into an unchecked error so the static initializer can use it.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
