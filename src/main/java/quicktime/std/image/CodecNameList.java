package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTPointerRef;

/** A list of the installed codecs, as returned by GetCodecNameList.
  The entries are read as CodecName objects.
*/

public final class CodecNameList extends QTPointerRef implements QuickTimeLib
{
  private static Object linkage;

  /** Native size of this object. */
  public static final int kNativeSize  = 6;
  static Class codecNameListClass;

  static {
      class PrivelegedAction {
      void establish() {
	  linkage = AccessController.doPrivileged(new PrivilegedAction() {
		  public Object run() {
		      return QTNative.linkNativeMethods(codecNameListClass == null ? (codecNameListClass = classForName("quicktime.std.image.CodecNameList")) : codecNameListClass);
		  }
	      });
      }
      }
      new PrivelegedAction().establish();  
  }

  /** Create a CodecNameList; the argument is passed on to GetCodecNameList. */
  public CodecNameList(int numCodecs) throws QTException
  {
    // numCodecs is narrowed to a short before it reaches GetCodecNameList, so only its low 16 bits
    // count.
    super( allocate((short)numCodecs), kNativeSize, null );
  }

  private static int allocate(short numCodecs) throws StdQTException
  {
    // The native call writes the list's id into id[0], and that id becomes the pointer held by
    // this object.
    final int[] id = new int[] { 0 };
    StdQTException.checkError(GetCodecNameList(id, numCodecs));
    return id[0];
  }

  /** Get the nth CodecName. */
  public CodecName getNth(int n) throws StdQTException
  {
    // Any n equal to or beyond the stored count is rejected. For example, n = 2 would address
    // _ID() + 2 + 88.
    if(n >= getCount()) throw new StdQTException("CodecName.getNth");
    // entries of 44 bytes follow the 2 byte count
    return new CodecName(_ID() + 2 + 44*n, this);
  }
  /** Return the number of codecs in the list.
  */
  public int getCount()
  {
    // The count is the 16-bit value at offset 0, in front of the entries.
    return getShortAt(0);
  }

  private static native short GetCodecNameList(int [] outListH, short allCodecs);
  
  static Class classForName(String className) {
      try {
	  return Class.forName(className);
      } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
      }
  } 
}
