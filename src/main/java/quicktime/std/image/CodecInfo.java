package quicktime.std.image;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;
import quicktime.util.QTUtils;
import quicktime.util.UtilException;

/**
  Information about an image compression component, such
  as its name, version, vendor and capabilities.
*/

public final class CodecInfo extends QTByteObject implements QuickTimeLib, Cloneable
{
  private static Object linkage;

  /** Native size of this object. */
  public static final int kNativeSize         = 72;
  /**
   * This is fixed so that streams written earlier stay readable.
   */
  static final long serialVersionUID          = 1284575243605950382L;

  static Class codecInfoClass;

  static {
      class PrivelegedAction {
      void establish() {
	  linkage = AccessController.doPrivileged(new PrivilegedAction() {
		  public Object run() {
		      return QTNative.linkNativeMethods(codecInfoClass == null ? (codecInfoClass = classForName("quicktime.std.image.CodecInfo")) : codecInfoClass);
		  }
	      });
      }
      }
      new PrivelegedAction().establish();  
  }
  
  /**
    Get the info block of a codec.
    @param codecNumber Identifies the codec.
    @param component A valid CodecComponent.
  */

  public CodecInfo(int codecNumber, CodecComponent component) throws StdQTException
  {
    // GetCodecInfo fills the 72-byte buffer in native byte order.
    super(kNativeSize);
    StdQTException.checkError(GetCodecInfo(bytes, codecNumber, QTObject.ID(component)));
  }
  
  private CodecInfo(byte[] newbytes)
  {
    super(newbytes);
  }
  
  /**
   * The stream holds the 72 bytes with multi-byte fields in big-endian order, and these loops turn
   * them into native order. The layout is: name in bytes 0-31; shorts at 32 and 34; ints at 36,
   * 40, 44 and 48; single bytes at 52, 53 and 58, which are left as they are; shorts at 54, 56,
   * 60, 62, 64 and 66.
   */
  private void readObject(ObjectInputStream ois) throws IOException
  {
    bytes = new byte[kNativeSize];
    ois.readFully(bytes);
    
    // This loop converts i = 32 and 34.
    for (int i=32; i<36; i+=2)
      setShortInArray(bytes, i, EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, i)));
    
    // This loop converts i = 36, 40, 44 and 48.
    for (int i=36; i<52; i+=4)
      setIntInArray(bytes, i,EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, i)));
    
    for (int i=54; i<58; i+=2)
      setShortInArray(bytes, i,EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, i)));
    
    for (int i=60; i<68; i+=2)
      setShortInArray(bytes, i,EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, i)));
  }
  
  private void writeObject(ObjectOutputStream oos) throws IOException
  {
    // This works on a copy, so the live bytes stay in native order after serialising.
    byte[] nbytes = new byte[kNativeSize];
    System.arraycopy(getBytes(), 0, nbytes, 0, kNativeSize);
    
    for (int i=32; i<36; i+=2)
      setShortInArray(nbytes, i, EndianOrder.flipNativeToBigEndian16(getShortFromArray(nbytes, i)));
    
    for (int i=36; i<52; i+=4)
      setIntInArray(nbytes, i,EndianOrder.flipNativeToBigEndian32(getIntFromArray(nbytes, i)));
    
    for (int i=54; i<58; i+=2)
      setShortInArray(nbytes, i,EndianOrder.flipNativeToBigEndian16(getShortFromArray(nbytes, i)));
    
    for (int i=60; i<68; i+=2)
      setShortInArray(nbytes, i,EndianOrder.flipNativeToBigEndian16(getShortFromArray(nbytes, i)));
    
    // Bytes 68-71, the private data that neither loop flips, are written to the stream as zero.
    setIntInArray(nbytes,68, 0);
    
    oos.write(nbytes);
  }

  /** Get the version of the codec manager. */
  public static int codecVersion() throws StdQTException
  {
    final int[] version = new int[]{ 0 };
    StdQTException.checkError(CodecManagerVersion(version));
    return version[0];
  }

  /** Return the name of the codec. 
   */
  public String getTypeName() throws UtilException { return getPStringAt(0); }
  /** Return the codecs version.
   */
  public short getVersion() { return getShortAt(32); }
  /** Return the revision level of the codec.
   */
  public short getRevisionLevel() { return getShortAt(34); }
  /** Get the OSType of the vendor of the codec.
   */
  public int getVendor() { return getIntAt(36); }
  /** Get decompression flags.
   */
  public int getDecompressFlags() { return getIntAt(40); }
  /** Get compression flags.
   */
  public int getCompressFlags() { return getIntAt(44); }
  /** Get format flags.
   */
  public int getFormatFlags() { return getIntAt(48); }
  /** Get compression accuracy.
   */
  public int getCompressionAccuracy() { return QTUtils.UByte2Int(getByteAt(52)); }
  /** Get decompression accuracy.
   */
  public int getDecompressionAccuracy() { return QTUtils.UByte2Int(getByteAt(53)); }
  /** Get compression speed.
   */
  public int getCompressionSpeed() { return QTUtils.UShort2Int(getShortAt(54)); }
  /** Get decompression speed.
   */
  public int getDecompressionSpeed() { return QTUtils.UShort2Int(getShortAt(56)); }
  /** Get compression level. 
   */
  public int getCompressionLevel() { return QTUtils.UByte2Int(getByteAt(58)); }
  /** Get minimum height. 
   */
  public short getMinimumHeight() { return getShortAt(60); }
  /** Get minimum width.
   */
  public short getMinimumWidth() { return getShortAt(62); }

  /** Format a CodecInfo object as a String.
   */
  public String toString() 
  {
    return getClass().getName() + 
      "[version=" + getVersion() +
      "revisionLevel=" + getRevisionLevel() +
      "vendor=" + getVendor() +
      "decompressFlags=" + getDecompressFlags() +
      "compressFlags=" + getCompressFlags() +
      "formatFlags=" + getFormatFlags() +
      "compressionAccuracy=" + getCompressionAccuracy() +
      "decompressionAccuracy=" + getDecompressionAccuracy() +
      "compressionLevel=" + getCompressionLevel() +
      "minimumHeight=" + getMinimumHeight() +
      "minimumWidth=" + getMinimumWidth() + 
      "]"; 
  }
  
  public Object clone()
  {
    // Cloning goes through the private constructor and passes it the current bytes.
    return new CodecInfo(bytes);
  }
  
  private static native short GetCodecInfo(byte[] theInfopb, int codecNumber, int componentId);
  private static native short CodecManagerVersion(int[] codecManagerVersionReturnValuePtr);
  
  private static native void setIntInArray(byte[] array, int index, int value);
  private static native void setShortInArray(byte[] array, int index, short value);
  private static native int getIntFromArray(byte[] array, int index);
  private static native short getShortFromArray(byte[] array, int index);
  
  static Class classForName(String className) {
      try {
	  return Class.forName(className);
      } catch (ClassNotFoundException e) {
	  throw new NoClassDefFoundError(e.getMessage());
      }
  } 
}
