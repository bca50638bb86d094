/*
 * Holds one 20-byte text style record and reads and writes its fields in place: a 32-bit start
 * character at offset 0, 16-bit height, ascent and font at 4, 6 and 8, a face byte at 10, a 16-bit
 * size at 12 and a 6-byte color at 14 to 19. Accessors work on the buffer in native byte order.
 * Serialization writes every multi-byte field as big-endian and converts it back on reading, using
 * native helpers. A static initializer must link those helpers before any of them is called.
 */
package quicktime.qd.text;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDColor;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianFlipSpec;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;

public final class ScrpSTElement extends QTByteObject implements PrimitivesLib {
  /**
   * Holds what QTNative.linkNativeMethods returned when the static initializer linked this class;
   * nothing in this class reads it afterward.
   */
  static Object linkage;
  public final static int kNativeSize = 20;
  private static EndianDescriptor ed;
  private static final long serialVersionUID = 939259602280929910L;
  /**
   * Caches the Class object, so resolving the class by name happens at most once.
   */
  static Class scrpSTElementClass;

  static {
    // The local class wraps the linking call in AccessController.doPrivileged; the static block
    // calls establish once at class load, before readObject or writeObject can reach the native
    // array helpers.
    class PrivelegedAction {
      void establish() {
	linkage = AccessController.doPrivileged(new PrivilegedAction() {
	    public Object run() {
	      return QTNative.linkNativeMethods(scrpSTElementClass == null? (scrpSTElementClass = classForName("quicktime.qd.text.ScrpSTElement")) : scrpSTElementClass);
	    }});
      }
    }

    new PrivelegedAction().establish();
  }

  /**
   * The four specs start at offsets 0, 4, 12 and 14, the same field boundaries that readObject
   * converts; bytes 10 and 11, the face byte and its pad, begin no spec.
   */
  protected static EndianDescriptor makeED() {
    EndianDescriptor ed = new EndianDescriptor(EndianDescriptor.kFlipSpecifiedFields);
    ed.addFlipSpec(new EndianFlipSpec(0, 4, 1));
    ed.addFlipSpec(new EndianFlipSpec(4, 2, 3));
    ed.addFlipSpec(new EndianFlipSpec(12, 2, 1));
    ed.addFlipSpec(new EndianFlipSpec(14, 2, 3));
    return ed;
  }
  
  /**
   * The descriptor is built on the first call and the same instance is returned on every later
   * call.
   */
  public static EndianDescriptor getEndianDescriptor() { 
    if (ed == null)
      ed = makeED();
    return ed;
  }

  public ScrpSTElement() {
    super(kNativeSize);
  }

  private ScrpSTElement(byte[]bytes) {
    super(bytes);
  }

  /**
   * The stream holds exactly kNativeSize bytes in big-endian order, with no length prefix; each
   * field is converted into a fresh native-order array, so stored is only scratch.
   */
  private void readObject(ObjectInputStream in) throws IOException {
    bytes = new byte[kNativeSize];
    byte[] stored = new byte[kNativeSize];
    in.readFully(stored);

    setIntInArray(bytes, 0, EndianOrder.flipBigEndianToNative32(getIntFromArray(stored, 0)));
    setShortInArray(bytes, 4, EndianOrder.flipBigEndianToNative16(getShortFromArray(stored, 4)));
    setShortInArray(bytes, 6, EndianOrder.flipBigEndianToNative16(getShortFromArray(stored, 6)));
    setShortInArray(bytes, 8, EndianOrder.flipBigEndianToNative16(getShortFromArray(stored, 8)));
    // The face is a single byte and needs no flipping; byte 11 is never copied from the stream, so
    // it stays zero in the new array.
    bytes[10] = stored[10];
    setShortInArray(bytes, 12, EndianOrder.flipBigEndianToNative16(getShortFromArray(stored, 12)));
    setShortInArray(bytes, 14, EndianOrder.flipBigEndianToNative16(getShortFromArray(stored, 14)));
    setShortInArray(bytes, 16, EndianOrder.flipBigEndianToNative16(getShortFromArray(stored, 16)));
    setShortInArray(bytes, 18, EndianOrder.flipBigEndianToNative16(getShortFromArray(stored, 18)));
  }

  /**
   * Mirrors readObject field by field into a separate array, so the live buffer stays in native
   * order; byte 11 is left zero in the output.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    byte[] b = new byte[kNativeSize];

    setIntInArray(b, 0, EndianOrder.flipNativeToBigEndian32(getIntFromArray(bytes, 0)));
    setShortInArray(b, 4, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 4)));
    setShortInArray(b, 6, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 6)));
    setShortInArray(b, 8, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 8)));
    b[10] = bytes[10];
    setShortInArray(b, 12, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 12)));
    setShortInArray(b, 14, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 14)));
    setShortInArray(b, 16, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 16)));
    setShortInArray(b, 18, EndianOrder.flipNativeToBigEndian16(getShortFromArray(bytes, 18)));
    out.write(b);
  }

  public Object clone() {
    return new ScrpSTElement(getBytes());
  }

  /**
   * A null color writes -1 (0xFFFF) into all three 16-bit color words; otherwise six bytes from
   * the color's RGB array are copied unchanged to offset 14.
   */
  public void     setColor                (QDColor color)        {
    if (color == null) {
      setShortAt   (14, (short) -1);
      setShortAt   (16, (short) -1);
      setShortAt   (18, (short) -1);
    } else
      System.arraycopy(color.getRGBColor(), 0, bytes, 14, 6);
  }

  /**
   * Copies the six color bytes out, so the QDColor returned does not share this buffer.
   */
  public QDColor getColor                ()                       { byte b[] = new byte[6]; System.arraycopy(bytes, 14, b, 0, 6); return QDColor.fromArray(b, 6); }
  /**
   * The cast keeps only the low 16 bits, so 70000 is stored as 70000 - 65536 = 4464.
   */
  public void     setScriptSize                (int scriptSize)        { setShortAt              (12, (short) scriptSize); }

  public int                getScriptSize                ()                        { return getShortAt      (12); }
  /**
   * Only the low 8 bits of face are kept (300 is stored as 44), and the pad byte at 11 is cleared
   * on every call.
   */
  public void                setFace                        (int face)                { setByteAt                (10, (byte) face); setByteAt(11, (byte) 0); }
  public int                getFace                        ()                        { return QTUtils.UByte2Int        (getByteAt(        10)); }
  public void                setFont                        (int font)                { setShortAt              (8, (short) font); }
  public int                getFont                        ()                        { return getShortAt      (8); }
  public void                setAscent                (int ascent)        { setShortAt              (6, (short) ascent); }
  public int                getAscent                ()                        { return getShortAt      (6); }
  public void                setHeight                (int height)        { setShortAt              (4, (short) height); }
  public int                getHeight                ()                        { return getShortAt      (4); }
  public void                setStartChar                (int startChar)        { setIntAt                (0, startChar); }
  public int                getStartChar                ()                        { return getIntAt        (0);  }

  public String toString() {
    return getClass().getName()+"["+",startChar="+getStartChar()+",getHeight="+getHeight()+",getAscent="+getAscent()+",getFont="+getFont()+",getFace="+getFace()+",getSize="+getSize()+",getColor="+getColor()+"]";
  }

  /**
   * These four natives are bound by the static initializer and are called only from readObject and
   * writeObject.
   */
  private static native int  getIntFromArray (byte[] bArray, int offset);
  private static native void setIntInArray   (byte[] bArray, int offset, int value);
  private static native short  getShortFromArray (byte[] bArray, int offset);
  private static native void setShortInArray   (byte[] bArray, int offset, short value);
  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
   * inside the static initializer's expression.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
