/*
 * Wraps a QuickTime data reference: a handle whose bytes describe where media lives, plus a
 * four-character type code and attribute flags kept in Java fields. Static factories take an
 * existing ref and its type from a graphics exporter, movie, sequence grabber or media through
 * native out-parameters. Public constructors build new handles: alias refs from files, URL refs
 * from strings, or handle refs that point at another handle, optionally followed by an extension
 * atom. The type chosen here drives getUniversalResourceLocator and is what DataHandler passes to
 * GetDataHandler.
 */
package quicktime.std.movies.media;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.io.AliasHandle;
import quicktime.io.QTFile;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.movies.Movie;
import quicktime.std.sg.SGOutput;
import quicktime.std.sg.SequenceGrabber;
import quicktime.util.EndianOrder;
import quicktime.util.QTHandle;
import quicktime.util.QTHandleRef;
import quicktime.util.QTUtils;
import quicktime.util.StringHandle;

/**
 * Represents QuickeTime DataRefs.
 */
public final class DataRef extends QTHandle implements QuickTimeLib {
  static Class dataRefClass;
  /**
   * Native methods are linked in the static initializer, so they are bound before any factory or
   * constructor can call them.
   */
  private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
      return QTNative.linkNativeMethods(dataRefClass == null ? (dataRefClass =
        classForName("quicktime.std.movies.media.DataRef")) : dataRefClass);
    }
  });
  private int dataRefType;
  /**
   * Stays 0 for every ref built by a constructor and by every factory except fromMedia, the only
   * one that keeps the native attributes.
   */
  private int dataRefAttributes = 0;
  /**
   * Holds the target handle of a handle ref, which keeps that target reachable while this ref
   * exists; null for alias and URL refs.
   */
  private QTHandleRef hdl = null;

  /**
   * Each factory passes one-element arrays that the native call fills with the handle id and type;
   * checkError throws on a nonzero result before those values are wrapped.
   */
  public static DataRef fromGraphicsExporterInputDataRef(GraphicsExporter exp) throws QTException {
    int[] hdl = new int[1]; 
    int[] type = new int[1]; 
    StdQTException.checkError(GraphicsExportGetInputDataReference(QTObject.ID(exp), hdl, type));
    return new DataRef(hdl[0], type[0], 0);
  }

  public static DataRef fromGraphicsExporterOutputDataRef(GraphicsExporter exp) throws QTException {
    int[] hdl = new int[1]; 
    int[] type = new int[1]; 
    StdQTException.checkError(GraphicsExportGetOutputDataReference(QTObject.ID(exp), hdl, type));
    return new DataRef(hdl[0], type[0], 0);
  }

  public static DataRef fromMovie(Movie mov) throws QTException {
    int[] hdl = new int[1]; 
    int[] type = new int[1]; 
    StdQTException.checkError(GetMovieDefaultDataRef(QTObject.ID(mov), hdl, type));
    return new DataRef(hdl[0], type[0], 0);
  }

  public static DataRef fromSequenceGrabber(SequenceGrabber sg) throws StdQTException {
    int[] hdl = new int[1]; 
    int[] type = new int[1]; 
    int[] attrs = new int[1]; 
    StdQTException.checkError(SGGetDataRef(QTObject.ID(sg), hdl, type, attrs));
    // Passes the sequence grabber as owner of the new handle, where the other factories pass none.
    return new DataRef(hdl[0], type[0], 0, sg);
  }

  public static DataRef fromMedia(Media media, int index) throws QTException {
    int[] hdl = new int[1]; 
    int[] type = new int[1]; 
    int[] attrs = new int[1]; 
    StdQTException.checkError(GetMediaDataRef(QTObject.ID(media), (short)index, hdl, type, attrs));
    return new DataRef(hdl[0], type[0], attrs[0]);
  }

  public static DataRef fromSGOutput(SequenceGrabber sg, SGOutput output) throws StdQTException {
    int[] hdl = new int[] { 0 }; 
    int[] type = new int[] { 0 };
    StdQTException.checkError(SGGetOutputDataReference(QTObject.ID(sg), QTObject.ID(output), hdl, type));
    return new DataRef(hdl[0], type[0], 0);
  }

  /**
   * Create a data reference.
   * @param reference if it starts with "file", it is a Java style file: URL, otherwise
   * it is a URL.
   */
  public DataRef(String reference) throws QTException {
    // Starts as a four-byte handle that setAliasHandle or setURLDataRef then resizes to fit its
    // data.
    super(4, false);
    if(reference.startsWith("file")){
      // Drops the first five characters, so "file:/tmp/a.mov" becomes "/tmp/a.mov" before slashes
      // become the platform separator; any other string is stored as a C string URL.
      setAliasHandle(new QTFile(reference.substring(5).replace('/', File.separatorChar)).newAlias(true));
    } else {
      setURLDataRef(QTUtils.String2CString(reference));
    }
  }

  public DataRef(QTFile file) throws QTException {
    super(4, false);
    setAliasHandle(file.newAlias(true));
  }

  public DataRef(AliasHandle hdl) throws IOException, QTException {
    super(4, false);
    setAliasHandle(hdl);
  }

  public DataRef(QTHandleRef dr) throws QTException {
    super(4, true);
    dataRefType = 1752065132; // 'hndl'
    hdl = dr;
    // The first four bytes of this handle hold the target handle's id.
    setIntAt(0, QTObject.ID(hdl));
  }

  /**
   * Create a handle data reference with an extension of the given type appended.
   */
  public DataRef(QTHandleRef hdl, int type, String tail) throws QTException{
    super(4, true);
    dataRefType = 1752065132; // 'hndl'
    this.hdl = hdl;
    setIntAt(0, QTObject.ID(hdl));
    // Bytes 0 to 3 keep the target id and each case appends its data after them; any other type
    // raises error -50.
    switch (type) {
      case 1702392864: // 'ext '
        // Appends a string handle holding "X." plus the tail, so tail "mov" gives "X.mov".
        concatenate(new StringHandle("X." + tail, 2));
        break;
      case 1718909296: // 'ftyp'
        // The ftyp and mime forms are refused with error -50 when QTSession reports version 3.
        if(QTSession.getQTVersion() == 3){
          throw new QTException(-50);
        }
        // 17 bytes are 4 for the target id, 1 zero byte, then a 12-byte atom: a big-endian size of
        // 12, the 'ftyp' code and the tail converted to an OSType.
        setSize(17);
        setByteAt(4, (byte)0x00);
        setIntAt(5, EndianOrder.flipNativeToBigEndian32(12));
        setIntAt(9, EndianOrder.flipNativeToBigEndian32(1718909296));
        setIntAt(13, EndianOrder.flipNativeToBigEndian32(QTUtils.toOSType(tail)));
        break;
      case 1835625829: // 'mime'
        if(QTSession.getQTVersion() == 3){
          throw new QTException(-50);
        }
        // If the Pascal string is 6 bytes, the handle grows to 19 bytes and the atom size written
        // at offset 5 is 14: 4 size bytes, 4 type bytes and the string.
        byte[] b = QTUtils.String2PString(tail, 255);
        setSize(13 + b.length);
        setByteAt(4, (byte)0x00);
        setIntAt(5, EndianOrder.flipNativeToBigEndian32(8 + b.length));
        setIntAt(9, EndianOrder.flipNativeToBigEndian32(1835625829));
        setBytesAt(13, b.length, b, 0);
        break;
      default:
        throw new QTException(-50);
    }
  }

  /**
   * Wraps a handle id already produced by native code, with type and attributes taken from the
   * same native call.
   */
  private DataRef(int id, int dataRefType, int dataRefAttributes, Object owner) {
    super(id, owner, false);
    this.dataRefType = dataRefType;
    this.dataRefAttributes = dataRefAttributes;
  }

  private DataRef(int id, int dataRefType, int dataRefAttributes) {
    super(id, null, false);
    this.dataRefType = dataRefType;
    this.dataRefAttributes = dataRefAttributes;
  }

  /**
   * Copies the alias bytes into this handle instead of adopting the given handle, then marks the
   * ref as an alias.
   */
  private void setAliasHandle(AliasHandle hdl) throws QTException {
    copyFromHandle(hdl);
    dataRefType = 1634494835; // 'alis'
  }

  private void setURLDataRef(byte[] url) throws QTException {
    setSize(url.length);
    copyFromArray(0, url, 0, url.length);
    dataRefType = 1970433056; // 'url '
    // Checks with flags 1 that a data handler exists for the new URL ref and raises -2012 when the
    // id comes back zero; the type must be set first because getType feeds this call.
    if(0 == GetDataHandler(_ID(), getType(), 1)){
      throw new QTException(-2012);
    }
  }

  /**
   * Resizes first so that copying ref.getSize() bytes to offset 0 fits exactly.
   */
  private void copyFromHandle(QTHandleRef ref) throws QTException{
    setSize(ref.getSize());
    copyFromHandle(0, ref, 0, ref.getSize());
  }

  /**
   * Get the type of this DataRef.
   * @return the data handler subtype, e.g. alias, URL or handle
   */
  public int getType() { return dataRefType; }

  /**
   * Get the attributes of this data ref.
   * @return the data reference attributes
   */
  public int getAttributes(){ return dataRefAttributes; }

  /**
   * Get the URL of a URL DataRef or the resolved path of an alias DataRef.
   * @return null for other types
   */
  public String getUniversalResourceLocator() throws QTException {
    // URL refs read a C string from offset 0, alias refs are resolved to a file path through
    // AliasHandle, and handle refs or any other type give null.
    if(dataRefType == 1970433056){
      return getCStringAt(0);
    } else if(dataRefType == 1634494835){
      return QTFile.resolveAlias(AliasHandle.fromDataRef(this)).getPath();
    }
    return null;
  }

  /**
   * Get the DataRef from a Movie anchor.
   * @return null if there is no such ref
   */
  public DataRef fromMovieAnchor(Movie movie) throws StdQTException {
    // Reads no state of this instance; a zero handle id from the native call yields null instead
    // of a wrapper.
    int[] hdl = { 0 }; 
    int[] type = { 0 }; 
    int[] attrs = { 0 };
    StdQTException.checkError(GetMovieAnchorDataRef(QTObject.ID(movie), hdl, type, attrs));
    if(hdl[0] == 0){
      return null;
    }  else {
      return new DataRef(hdl[0], type[0], 0);
    }  
  }

  private native static int SGGetDataRef(int sg, int[] dataRef, int[] type, int[] attrs);

  private native static int GraphicsExportGetInputDataReference(int ci, int[] dataRef, int[] type);

  private native static int GraphicsExportGetOutputDataReference(int ci, int[] dataRef, int[] type);

  private native static int SGGetOutputDataReference(int sg, int output, int[] dataRef, int[] type);

  private native static short GetMovieDefaultDataRef(int aMovie, int[] dataRef, int[] dataRefType);

  private native static short GetMovieAnchorDataRef(int theMovie,int[] dataRef,int[] dataRefType,
                                                    int[] dataRefAttributes);

  private native static short GetMediaDataRef(int theMedia,short index, int[] dataRef,
                                              int[] dataRefType,	int[] dataRefAttributes);
  private native static int GetDataHandler(int ref, int reftype, int flags);
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the class lookup can
   * be made inside the static initializer.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
