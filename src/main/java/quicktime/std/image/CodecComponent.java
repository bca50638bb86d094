package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.comp.ComponentIdentifier;
import quicktime.std.qtcomponents.SpatialSettings;

/** A codec component.
*/

public class CodecComponent extends ComponentIdentifier implements QuickTimeLib
{
  private static Object linkage;

  static Class codecComponentClass;

  static {
      class PrivelegedAction {
      void establish() {
	  linkage = AccessController.doPrivileged(new PrivilegedAction() {
		  public Object run() {
		      // The Class is looked up by name on first use and kept in codecComponentClass.
		      return QTNative.linkNativeMethods(codecComponentClass == null ? (codecComponentClass = classForName("quicktime.std.image.CodecComponent")) : codecComponentClass);
		  }
	      });
      }
      }
      new PrivelegedAction().establish();  
  }

  /** Signifies that any available codec may be used.
  */
  public static final CodecComponent anyCodec = new CodecComponent(0);
  /** Signifies that the fastest codec is to be used.
  */
  public static final CodecComponent bestSpeedCodec = new CodecComponent(-1);
  /** Signifies that the highest quality codec should be used.
  */
  public static final CodecComponent bestFidelityCodec = new CodecComponent(-2);
  /** Signifies that the best compression possible should be generated or used.
  */
  public static final CodecComponent bestCompressionCodec = new CodecComponent(-3);

  /** Create a CodecComponent object from a SpatialSettings.
      @see SpatialSettings
   */
   public static CodecComponent fromSpatialSettings(SpatialSettings settings)
  {
    // The codec id is the int at byte offset 4 of the settings bytes.
    return new CodecComponent(getIntFromArray(settings.getBytes(), 4));
  }

  
  /**
   * This is package-private, so outside code gets instances only from the sentinels or from
   * fromSpatialSettings.
   */
  CodecComponent(int id)
  {
    super(id, new Object());
  } 

  private static native int getIntFromArray(byte[]bytes, int offset);

  static Class classForName(String className) {
      try {
	  return Class.forName(className);
      } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
      }
  } 

}
