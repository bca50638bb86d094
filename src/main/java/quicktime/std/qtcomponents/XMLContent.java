package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;
import quicktime.util.UtilException;

/**
 * A data access class that allows access to content data within
 * XMLDocument objects.
 */
public final class XMLContent
    extends QTObject
    implements PrimitivesLib, QuickTimeLib {

  private static Object linkage;
  private static Object owner;

  /**
   * Each content record is 20 bytes. The 16-byte element and the string pointer share offset 4,
   * and the kind at offset 0 says which one is stored there.
   */
  private final static int kXMLElementContentDataSize = 20;
  private final static int kKindOffset = 0; // int
  private final static int kElementOffset = 4; // long
  private final static int kDataOffset = 4; // long

  static {
    new PrivelegedAction().establish();
  }

  static {
    owner = new Object();
  }

  static class PrivelegedAction {
    void establish() {
      linkage =
          AccessController.doPrivileged(
          new PrivilegedAction() {
        public Object run() {
          return QTNative.linkNativeMethods(xmlContentClass ==
                                             null ? xmlContentClass =
                                            classForName("quicktime.std.qtcomponents.XMLContent") :
                                                                    xmlContentClass);
        } });
    }
  }

  XMLContent(int ID) throws QTException {
    super(ID, owner);
  }

  XMLContent(int baseID, int contentIndex) throws QTException {
    // Content n starts 20*n bytes after baseID; index 2 gives baseID + 40.
    super(baseID + kXMLElementContentDataSize * contentIndex, owner);
  }

  int getNthIdentifier(int index) {
    // Reads the first int of the record that many places on, which is that record's kind.
    int nth = kXMLElementContentDataSize * index;
    return getIntFromPointer(_ID(), nth);
  }

  /**
   * Gets the kind of the content: element or raw String.
   */
  public int getKind() throws StdQTException {
    return getIntFromPointer(_ID(), kKindOffset);
  }

  /**
   * Gets the element
   */
  public XMLElement getElement() throws QTException {
    // Kind 1 holds the element itself; any other kind throws paramErr.
    if (getKind() == 1) { // element content
      return new XMLElement(_ID() + kElementOffset);
    } else {
      throw new StdQTException(-50); // paramErr
    }
  }

  /**
   * Get a raw String.
   */
  public String getString() throws StdQTException, UtilException {
    // Kind 2 holds a string pointer; any other kind throws paramErr.
    if (getKind() == 2) { // string content
      int p = getIntFromPointer(_ID(), kDataOffset);
      return getStringFromPointer(p);
    } else {
      throw new StdQTException(-50); // paramErr
    }
  }

  /* Reads the null-terminated C string at the given address. */

  private String getStringFromPointer(int p) {

    // A zero pointer gives "" without reading memory. Otherwise the terminating zero is found
    // first and only the bytes before it are copied.
    if (p != 0) {
      int index = 0;
      int count = 0;
      while (getByteFromPointer(p, index++) != 0) {
        count++;
      }
      byte[] bytes = new byte[count];
      copyPointerToArray(p, 0, bytes, 0, count);
      return QTUtils.CString2String(bytes, 0);
    } else {
      return "";
    }
  }

  /**
   * native methods
   */
  private static native byte getByteFromPointer(int pointer, int index);

  private static native int getIntFromPointer(int pointer, int index);

  private static native void copyPointerToArray(int src, int srcOffset,
                                                byte[] dst, int dstOffset,
                                                int size);

  static Class xmlContentClass;

  static Class classForName(String s) {
    try {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
