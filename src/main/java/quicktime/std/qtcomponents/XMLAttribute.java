/*
 * Reads fields of a 22-byte native XML attribute record whose address is this object's ID; a
 * record is wrapped either directly or as the index-th entry of a contiguous array. The int
 * identifier at offset 0 decides what can be read. When it is -1, getName follows the string
 * pointer at offset 4. Any other value lets getValueKind return the int at offset 8. Every typed
 * getter except getValueString checks that kind code and then reads the value at offset 12,
 * throwing StdQTException on a mismatch. Strings are read byte by byte up to their zero
 * terminator.
 */
package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.QDColor;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;
import quicktime.util.UtilException;

/**
 * A data access class that allows access to attribute data within
 * XMLDocument objects. 
 */

public final class XMLAttribute
  extends QTObject 
  implements PrimitivesLib, QuickTimeLib
{
  private static Object linkage;
  /**
   * A single owner object shared by every attribute created by index.
   */
  private static Object owner;
  private static final boolean debug = false;
    
  /**
   * Byte stride between consecutive attribute records; the offsets below are relative to the start
   * of one record.
   */
  private final static int kXMLAttributeSize = 22;
  private final static int kIdentifierOffset = 0; // int
  private final static int kNameOffset = 4; // int
  private final static int kValueKindOffset = 8; // int
  private final static int kValueOffset = 12; // int
  private final static int kValueStrOffset = 18; // int
    
  static { new PrivelegedAction().establish(); }
  static { owner = new Object(); }
    
  static class PrivelegedAction {
    void establish() {
      linkage = 
	AccessController.doPrivileged( 
        new PrivilegedAction() {
	    public Object run() {
	      return QTNative.linkNativeMethods(xmlAttributeClass == 
						null ? xmlAttributeClass = 
						classForName("quicktime.std.qtcomponents.XMLAttribute") : 
						xmlAttributeClass);
	    } } );
    } }
    
  XMLAttribute(int ID) throws QTException {
    super(ID, new Object());
  }
    
  /**
   * The record address is computed from the index: attribute 2 of an array at base B starts at B +
   * 44.
   */
  XMLAttribute(int baseID, int attributeIndex) throws QTException {
    super(baseID + kXMLAttributeSize*attributeIndex, owner);
  }
    
  public boolean identifierUnrecognized() {
    return (getIntFromPointer(_ID(), kIdentifierOffset) == -1);
  }

  /**
   * Returns the identifier.
   */
    
  public int getIdentifier() throws StdQTException {
    int identifier = getIntFromPointer(_ID(), kIdentifierOffset);
    // -1 is the value identifierUnrecognized tests for; such a record has no identifier to return.
    if (identifier != -1) {
      return identifier;
    } else {
      throw new StdQTException(-50); // paramErr
    }
  }
    
  int getNthIdentifier(int index) {
    // Reads the record index places after this one: index 3 reads the int 66 bytes past this
    // object's address.
    int nth = kXMLAttributeSize*index;
    return getIntFromPointer(_ID(), nth + kIdentifierOffset);
  }
    
  /**
   * Returns the name.
   */
    
  public String getName() throws StdQTException, UtilException {
    String name = "";
    
    // The name is read only when the identifier is -1; a recognized identifier makes this throw.
    if (getIntFromPointer(_ID(), kIdentifierOffset) == -1) {
      int p = getIntFromPointer(_ID(), kNameOffset);
      name = getStringFromPointer(p);
    } else {
      throw new StdQTException(-50); // paramErr
    }
    
    return name;
  }
    
  /**
   * Gets the kind of the value.
   */
    
  public int getValueKind() throws StdQTException {
    // Called only for its check: an identifier of -1 throws before the kind is read.
    getIdentifier();
    return getIntFromPointer(_ID(), kValueKindOffset);
  }
    
  /**
   * Get the value as a String.
   */
    
  public String getValueString() throws StdQTException, UtilException {
    // Reads a string pointer from offset 18 without looking at the value kind; a zero pointer
    // yields "".
    int p = getIntFromPointer(_ID(), kValueStrOffset);
    return getStringFromPointer(p);
  }
    
  /**
   * Gets the value as a String.
   */
    
  public String getCharString() throws StdQTException {
    if (getValueKind() == 0) {
      int charStr = getIntFromPointer(_ID(), kValueOffset);
      return getStringFromPointer(charStr);
    } else {
      throw new StdQTException("XMLAttribute.getCharString() : kind not attributeValueKindCharString");
    }
  }
    
  /**
   * Gets the value as an int.
   */
    
  public int getInteger() throws StdQTException {
    if (getValueKind() == 1) {
      return getIntFromPointer(_ID(), kValueOffset);
    } else {
      throw new StdQTException("XMLAttribute.getInteger() : kind not attributeValueKindInteger");
    }
  }
    
  /**
   * Gets the value as an int.
   */
    
  public int getPercent() throws StdQTException {
    if (getValueKind() == 2) {
      return getIntFromPointer(_ID(), kValueOffset);
    } else {
      throw new StdQTException("XMLAttribute.getPercent() : kind not attributeValueKindPercent");
    }
  }
    
  /**
   * Gets the value as a boolean.
   */
  public boolean getBoolean() throws StdQTException {
    if (getValueKind() == 4) {
      // Any nonzero int at offset 12 counts as true.
      return (getIntFromPointer(_ID(), kValueOffset) != 0);
    } else {
      throw new StdQTException("XMLAttribute.getBoolean() : kind not attributeValueKindBoolean");
    }
  }
    
  /**
   * Gets the value as a boolean.
   */
  public boolean getOnOff() throws StdQTException {
    if (getValueKind() == 8) {
      return (getIntFromPointer(_ID(), kValueOffset) != 0);
    } else {
      throw new StdQTException("XMLAttribute.getOnOff() : kind not attributeValueKindOnOff");
    }
  }
    
  /**
   * Gets the value as an RGBColor.
   */
  public QDColor getRGBColor() throws StdQTException {
    if (getValueKind() == 16) {
      // The color takes six bytes from offset 12, read one at a time and passed to
      // QDColor.fromArray.
      byte[] bytes = new byte[6];
      for (int i = 0; i < 6; i++) {
	bytes[i] = getByteFromPointer(_ID(), (kValueOffset + i));
      }
      return QDColor.fromArray(bytes, 6);
    } else {
      throw new StdQTException(-50); // paramErr
    }
  }

  /**
   * Gets the value as an enum or a bitfield.
   */
  public int getEnum() throws StdQTException {
    switch (getValueKind()) {
    // Both kind codes keep their value in the same int at offset 12; any other kind throws.
    case 32: // enum
    case 64: // multiple enums
      return getIntFromPointer(_ID(), kValueOffset);
    default:
      throw new StdQTException(-50); // paramErr
    }
  }

  /* Reads the null-terminated C string at the given address. */
  
  private String getStringFromPointer(int p) {
    
    // A zero address means there is no string and yields "".
    if (p != 0) {
      int index = 0;
      int count = 0;
      // The first pass counts bytes up to the terminator: for "abc" the loop reads four bytes and
      // stops with count 3, so the terminator is not copied.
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
  private static native short getShortFromPointer(int pointer, int index);
  private static native int getIntFromPointer(int pointer, int index);
  private static native void copyPointerToArray(int src, int srcOffset, 
                                                byte[] dst, int dstOffset, 
                                                int size);
  
  static Class xmlAttributeClass;
  static Class classForName(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage()); } }
}
