package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDGraphics;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeBase;

/** Compress/Decompress Sequence base class. Holds the image description
   and the port shared by compression and decompression sequences.
*/

public class CDSequence extends QTObject implements QuickTimeLib
{
  private static Object linkage;
  ImageDescription mImageDescription;
   /** Client maintained param - only stored by the sequence.
   */
  protected QDGraphics cdPort;
  
  static Class cdSequenceClass;

  static {
      // The native methods are linked inside doPrivileged, so linking needs only this class's
      // permissions and not those of whichever caller first loads the class.
      class PrivelegedAction {
      void establish() {
	  linkage = AccessController.doPrivileged(new PrivilegedAction() {
		  public Object run() {
		      // The Class is looked up by name on first use and kept in cdSequenceClass.
		      return QTNative.linkNativeMethods(cdSequenceClass == null ? (cdSequenceClass = classForName("quicktime.std.image.CDSequence")) : cdSequenceClass);
		  }
	      });
      }
      }
      new PrivelegedAction().establish();  
  }

  /**
   * id is the native sequence identifier. The port is only stored for the client and is never
   * passed to a native call here.
   */
  CDSequence(int id, QDGraphics port) throws QTException
  {
    super(id);
    cdPort = port;
  }
  
  /** Get the cached image description.
  */
  public final ImageDescription getDescription() 
  {
    return(mImageDescription);
  }

  /** Attach a TimeBase object to this sequence.
   @param tb A time base instance.
  */
  public final void setTimeBase(TimeBase tb) throws StdQTException
  {
    StdQTException.checkError(CDSequenceSetTimeBase(_ID(), ID(tb)));
  }

  /** Indicates whether the sequence is still busy; negative results are reported as errors.
  */
  public boolean busy() throws StdQTException
  {
    // Zero means idle and a positive value means busy. Only a negative value is passed to
    // checkError.
    short result = CDSequenceBusy(_ID());
    if (result < 0)
      StdQTException.checkError(result);
    return(result != 0);
  }

  /** Used to judge if a new image description is equivalent to the one the sequence uses.
   @param id A valid ImageDescription instance.
   @return True if equivalent.
  */
  public final boolean equivalentImageDescription(ImageDescription id) throws StdQTException
  {
    // This one-byte array is the out parameter, and the native call writes a nonzero value into it
    // for equivalent.
    byte[] isEquivalent = new byte[1];
    StdQTException.checkError(CDSequenceEquivalentImageDescription(_ID(), ID(id), isEquivalent));
    return(isEquivalent[0] != 0);
  }

// ——————————————————————————
// native method prototypes
// ——————————————————————————
    
  private static native short CDSequenceSetTimeBase(int theSequence, int tb);
  private static native short CDSequenceBusy(int theSequence);
  private static native short CDSequenceEquivalentImageDescription(int theSequence, int newidh, byte[] equivalent);
  
  /**
   * This throws NoClassDefFoundError, which is unchecked, so it can be called from the static
   * initializer expression.
   */
  static Class classForName(String className) {
      try {
	  return Class.forName(className);
      } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
      }
  } 
}
