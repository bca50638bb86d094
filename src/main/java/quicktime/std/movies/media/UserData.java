/*
 * Wraps a native user data reference, a store of items keyed by a type code and an index, with
 * text items also keyed by an item type. Static factories fetch the reference already held by a
 * movie, track, media, graphics exporter, sequence grabber, channel or time coder, while the
 * public constructors create a new reference, either empty or built from a QTHandle. Instance
 * methods pass _ID() to natives and check the returned code; where a native returns a value
 * instead, they check GetMoviesError right after. Data moves through QTHandle and QTPointer
 * objects, except in the String text methods, which manage a temporary native handle themselves.
 */
package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.movies.Movie;
import quicktime.std.movies.Track;
import quicktime.std.qtcomponents.TimeCodeDescription;
import quicktime.std.qtcomponents.TimeCoder;
import quicktime.std.sg.SGChannel;
import quicktime.std.sg.SequenceGrabber;
import quicktime.util.QTHandle;
import quicktime.util.QTHandleRef;
import quicktime.util.QTPointer;
import quicktime.util.QTPointerRef;

public final class UserData extends QTObject
  implements QuickTimeLib {

  private static Object linkage;
    static {
      class PrivelegedAction  {
        void establish() {
          PrivilegedAction o = new PrivilegedAction() {
            public Object run() {
              // The class object is looked up by name once and cached in userDataClass.
              return quicktime.jdirect.QTNative.linkNativeMethods((userDataClass ==
               null) ? (userDataClass = classForName("quicktime.std.movies.media.UserData")) :
               userDataClass);
            }
          };
          // doPrivileged runs the linking with this class's own permissions rather than those of
          // whichever caller first loads it.
          linkage = AccessController.doPrivileged(o);
        }
      }
      new PrivelegedAction().establish();
    }

  static Class userDataClass;

  /**
   * Turns ClassNotFoundException into an unchecked NoClassDefFoundError so the static initializer
   * can throw it.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * The exporter becomes the owner of the new wrapper, as do the movie, track and media in the
   * factories below; the sequence grabber, channel and time coder factories pass a null owner.
   */
  public static UserData fromGraphicsExporter(GraphicsExporter gi) 
  	throws StdQTException {
	int out[] = new int[1];
	StdQTException.checkError(GraphicsExportGetMetaData(ID(gi), out));
	return new UserData(out[0], gi);
  }

  public static UserData fromMovie(Movie movie)
          throws StdQTException
  {
    // GetMovieUserData returns the reference directly, so its status is read from GetMoviesError
    // on the next line.
    int userData = GetMovieUserData(ID(movie));
    StdQTException.checkError(GetMoviesError());
    return new UserData(userData, movie);
  }

  public static UserData fromSequenceGrabber(SequenceGrabber seq)
          throws StdQTException
  {
    int settings[] = new int[1];
    // The final 0 is passed as the flags argument of SGGetSettings.
    StdQTException.checkError(SGGetSettings(ID(seq), settings, 0));
    return new UserData(settings[0], null);
  }

  public static UserData fromSGChannel(SGChannel channel)
          throws StdQTException
  {
    int settings[] = new int[1];
    // The channel's own sequence grabber is looked up and passed together with the channel.
    StdQTException.checkError(SGGetChannelSettings(ID(channel.getSequenceGrabber()), ID(channel), settings, 0));
    return new UserData(settings[0], null);
  }

  public static UserData fromTrack(Track track)
          throws StdQTException
  {
    int userData = GetTrackUserData(ID(track));
    StdQTException.checkError(GetMoviesError());
    // Only this factory maps a zero reference to null; the other factories wrap whatever value
    // comes back.
    return userData != 0 ? new UserData(userData, track) : null;
  }

  public static UserData fromMedia(Media media)
          throws StdQTException
  {
    int userData = GetMediaUserData(ID(media));
    StdQTException.checkError(GetMoviesError());
    return new UserData(userData, media);
  }

  public static UserData fromTimeCoderSource(TimeCoder tc, TimeCodeDescription tcd)
          throws StdQTException
  {
    int sourceRef[] = new int[1];
    StdQTException.checkError(TCGetSourceRef(ID(tc), ID(tcd), sourceRef));
    return new UserData(sourceRef[0], null);
  }

  /**
   * Creates a new empty reference through allocate; a failure throws before the wrapper exists.
   */
  public UserData()
          throws StdQTException
  {
    this(allocate(), null);
  }

  /**
   * Builds the reference from the contents of handle, again throwing before the wrapper exists if
   * the native fails.
   */
  public UserData(QTHandle handle)
          throws StdQTException
  {
    this(allocate(handle), null);
  }

  /**
   * Wraps an existing native reference; owner is handed to QTObject unchanged and may be null.
   */
  private UserData(int userData, Object owner)
  {
    super(userData, owner);
  }

  private static int allocate()
          throws StdQTException
  {
    int userData[] = new int[1];
    StdQTException.checkError(NewUserData(userData));
    return userData[0];
  }

  private static int allocate(QTHandle handle)
          throws StdQTException
  {
    int userData[] = new int[1];
    StdQTException.checkError(NewUserDataFromHandle(ID(handle), userData));
    return userData[0];
  }

  public QTHandle putIntoHandle()
          throws QTException
  {
    // A fresh QTHandle receives the serialized user data; the caller gets it back only if the
    // native succeeds.
    QTHandle qthandle = new QTHandle();
    StdQTException.checkError(PutUserDataIntoHandle(_ID(), ID(qthandle)));
    return qthandle;
  }

  public QTHandle getData(int userDataType, int itemIndex)
          throws QTException
  {
    // A fresh QTHandle is filled with the item of userDataType at itemIndex.
    QTHandle qthandle = new QTHandle();
    StdQTException.checkError(GetUserData(_ID(), ID(qthandle), userDataType, itemIndex));
    return qthandle;
  }

  public void addData(QTHandleRef data, int userDataType)
          throws StdQTException
  {
    StdQTException.checkError(AddUserData(_ID(), ID(data), userDataType));
  }

  public void removeData(int userDataType, int index)
          throws StdQTException
  {
    StdQTException.checkError(RemoveUserData(_ID(), userDataType, index));
  }

  public int countType(int userDataType)
          throws StdQTException
  {
    // The native count is a short, widened to int on return, and its status comes from
    // GetMoviesError.
    short count = CountUserDataType(_ID(), userDataType);
    StdQTException.checkError(GetMoviesError());
    return count;
  }

  public int getNextType(int theUserDataType)
          throws StdQTException
  {
    // Returns the type that comes after theUserDataType in the native's order; the status is read
    // from GetMoviesError.
    int nextType = GetNextUserDataType(_ID(), theUserDataType);
    StdQTException.checkError(GetMoviesError());
    return nextType;
  }

  public QTPointer getDataItem(int dataSize, int userDataType, int index)
          throws QTException
  {
    // Allocates a pointer of dataSize bytes and lets the native copy the item into it, with the
    // pointer's own size passed as the limit.
    QTPointer qtpointer = new QTPointer(dataSize, true);
    StdQTException.checkError(GetUserDataItem(_ID(), ID(qtpointer), qtpointer.getSize(), userDataType, index));
    return qtpointer;
  }

  public void setDataItem(QTPointerRef data, int userDataType, int index)
          throws StdQTException
  {
    StdQTException.checkError(SetUserDataItem(_ID(), ID(data), data.getSize(), userDataType, index));
  }

  public void addText(QTHandleRef userData, int userDataType, int index, int itemType)
          throws StdQTException
  {
    // itemType is cut to 16 bits before the call.
    StdQTException.checkError(AddUserDataText(_ID(), ID(userData), userDataType, index, (short)itemType));
  }

  public void addText(String data, int userDataType, int index, int itemType)
          throws StdQTException
  {
    // A temporary native handle of data.length() bytes holds the text during the call.
    int handle = NewHandle(data.length());
    byte bytes[] = new byte[data.length()];
    // This getBytes form keeps only the low eight bits of each char, so a char above 255 loses its
    // high byte.
    data.getBytes(0, data.length(), bytes, 0);
    // The handle is locked so the data address read by getIntFromPointer stays valid while the
    // bytes are copied in.
    HLock(handle);
    copyArrayToPointer(bytes, 0, getIntFromPointer(handle, 0), 0, data.length());
    short err = AddUserDataText(_ID(), handle, userDataType, index, (short)itemType);
    // The handle is disposed before the error check, so it is freed whether or not the add failed.
    DisposeHandle(handle);
    StdQTException.checkError(err);
  }

  public QTHandle getText(int userDataType, int itemIndex, short itemType)
          throws QTException
  {
    QTHandle qthandle = new QTHandle();
    StdQTException.checkError(GetUserDataText(_ID(), ID(qthandle), userDataType, itemIndex, itemType));
    return qthandle;
  }

  public String getTextAsString(int userDataType, int itemIndex, int itemType)
          throws QTException
  {    
    // A small handle is passed in; its byte count is read after the call, so the copy uses
    // whatever size the call leaves the handle at.
    int handle =  NewHandle(4);
    short err = GetUserDataText(_ID(), handle, userDataType, itemIndex, (short)itemType);
    if (err == 0)
    {
      byte bytes[] = new byte[GetHandleSize(handle)];
      HLock(handle);
      // The locked handle's data address is read and all its bytes copied into the array before
      // the handle is disposed.
      copyPointerToArray(getIntFromPointer(handle, 0), 0, bytes, 0, bytes.length);
      DisposeHandle(handle);
      // Each byte becomes a char with a zero high byte, the reverse of addText.
      return new String(bytes, 0);
    }
    else
    {
      // The handle is freed on the error path as well before the exception is thrown.
      DisposeHandle(handle);
      throw new StdQTException(err);
    }
  }
  
  public void removeText(int userDataType, int itemIndex, int itemType)
          throws StdQTException
  {
    // itemType is cut to 16 bits, as in the other text methods.
    StdQTException.checkError(RemoveUserDataText(_ID(), userDataType, itemIndex, (short)itemType));
  }

  public void copyFromUserData(UserData source, boolean replace)
          throws StdQTException
  {
    // replace selects one of two copy-rule codes; source is read and this object is written.
    StdQTException.checkError(CopyUserData(ID(source), _ID(), replace ? 1919970403 : 1835364967));
  }

  public void copyToUserData(UserData dest, boolean replace)
          throws StdQTException
  {
    // Same as copyFromUserData with the direction reversed: this object is the source and dest is
    // written.
    StdQTException.checkError(CopyUserData(_ID(), ID(dest), replace ? 1919970403 : 1835364967));
  }

  /**
   * Takes the copy-rule code as a raw int instead of choosing it from a boolean.
   */
  public static void copyUserData(UserData source, UserData dest, int replace)
          throws StdQTException
  {
    StdQTException.checkError(CopyUserData(ID(source), ID(dest), replace));
  }

  /**
   * Copies length bytes from array at arrayOffset into native memory at ptr plus ptrOffset; the
   * reverse copy is declared below.
   */
  private static native void copyArrayToPointer(byte array[], int arrayOffset, int ptr, int ptrOffset,
                        int length);

  private static native void copyPointerToArray(int ptr, int ptrOffset, byte array[], int arrayOffset,
                        int length);

  private static native int NewHandle(int size);

  private static native int GetHandleSize(int handle);

  private static native void DisposeHandle(int handle);

  /**
   * Reads an int at ptr plus offset; here it is used to get the data address behind a locked
   * handle.
   */
  private static native int getIntFromPointer(int ptr, int offset);

  private static native void HLock(int handle);

  private static native int TCGetSourceRef(int tc, int tcd, int sourceRef[]);

  private static native int GraphicsExportGetMetaData(int exporter, int[] userData);

  private static native int GetMovieUserData(int movie);

  /**
   * Returns the status of the last movie call; it is read after natives that return a value
   * instead of an error code.
   */
  private static native short GetMoviesError();

  private static native int SGGetSettings(int sg, int settings[], int flags);

  private static native int SGGetChannelSettings(int sg, int channel, int settings[], int flags);

  private static native int GetTrackUserData(int track);

  private static native int GetMediaUserData(int media);

  private static native short NewUserData(int userData[]);

  private static native short NewUserDataFromHandle(int handle, int userData[]);

  private static native short PutUserDataIntoHandle(int userData, int handle);

  private static native short GetUserData(int userData, int data, int userDataType, int index);

  private static native short AddUserData(int userData, int data, int userDataType);

  private static native short RemoveUserData(int userData, int userDataType, int index);

  private static native short CountUserDataType(int userData, int userDataType);

  private static native int GetNextUserDataType(int userData, int userDataType);

  private static native short GetUserDataItem(int userData, int data, int size, int userDataType, int index);

  private static native short SetUserDataItem(int userData, int data, int size, int userDataType, int index);

  private static native short AddUserDataText(int userData, int data, int userDataType, int index, short itemType);

  private static native short GetUserDataText(int userData, int data, int userDataType, int index, short itemType);

  private static native short RemoveUserDataText(int userData, int userDataType, int index, short itemType);

  private static native int MediaSetGraphicsMode(int mh, int mode, byte color[]);

  private static native int MediaGetGraphicsMode(int mh, int mode[], byte color[]);

  private static native int MediaGetTrackOpaque(int mh, byte opaque[]);

  private static native short CopyUserData(int source, int dest, int copyRule);

}
