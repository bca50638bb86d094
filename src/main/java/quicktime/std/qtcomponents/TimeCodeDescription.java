/*
 * Wraps a native time-code sample description, a record of kNativeSize bytes created with the
 * 'tmcd' data format, and exposes the time-code definition stored at byte offset 20.
 * getTimeCodeDef and setTimeCodeDef lock the record, read or write that definition, and unlock
 * only when the record was unlocked before the call. Native methods are linked once in a static
 * initializer through a privileged action.
 */
package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.std.movies.media.SampleDescription;
import quicktime.util.EndianDescriptor;
import quicktime.util.EndianFlipSpec;
import quicktime.util.QTUtils;

/**
 * TimeCodeDescription provides a way to query and set information about a
 * time-coded media. The TimeCodeDef class contains the actual description
 * of the time code. It is possible determine the time base, frame rate,
 * flags <em>etc</em> of the time code using this class.
 * <P>This class is a subclass of {@link quicktime.std.movies.media.SampleDescription
 * SampleDescription}</P>
 */

public final class TimeCodeDescription
  extends SampleDescription
  implements PrimitivesLib
{
  private static Object linkage;
  private static EndianDescriptor ed;
  
  static { new PrivelegedAction().establish(); }
  
  static class PrivelegedAction {
    void establish() {
      linkage = 
        AccessController.doPrivileged( 
          new PrivilegedAction() {
            public Object run() {
              // Resolves the class on first use, caches it in timeCodeDescriptionClass, then links
              // this class's native methods.
              return QTNative.linkNativeMethods(timeCodeDescriptionClass == 
                                                null ? 
            timeCodeDescriptionClass = 
            classForName("quicktime.std.qtcomponents.TimeCodeDescription") : 
                                                timeCodeDescriptionClass);
            } } );
    } }
  
  /**
   * Adds two flip specs to the descriptor built by SampleDescription.makeED; each call builds a
   * new descriptor.
   */
  static protected EndianDescriptor makeED() {
    
    EndianDescriptor ed = SampleDescription.makeED();
    
    ed.addFlipSpec( new EndianFlipSpec(16, 4, 1) );
    
    // **** field timeCodeDef
    
    ed.addFlipSpec( new EndianFlipSpec(20, 4, 3) );
    
    return ed;
  }
  
  public static EndianDescriptor getEndianDescriptor() {
    
    // Built on the first call and then reused; the field is static, so all instances share one
    // descriptor.
    if (ed == null)
      ed = makeED();
    
    return ed;
  }
  
  public TimeCodeDescription() throws QTException {
    super(kNativeSize, true, 1953325924); // 'tmcd'
  }
  
  /**
   * Wraps an existing handle without allocating a new record; clone uses it for the handle from
   * makeAndCopyHandle.
   */
  private TimeCodeDescription(int id) {
    super(id, null, false);
  }
  
  public Object clone() {
    return new TimeCodeDescription(makeAndCopyHandle());
  }
  
  public TimeCodeDef getTimeCodeDef() {
    // The earlier lock state is kept so that a lock the caller already holds is not released here.
    boolean wasLocked = isLocked();
    TimeCodeDef def = new TimeCodeDef(lockAndDeref(20));
    
    if (!wasLocked)
      unlock();
    
    return def;
  }
  
  public void setTimeCodeDef(TimeCodeDef def) {
    boolean wasLocked = isLocked();
    // Copies exactly TimeCodeDef.kNativeSize bytes into the locked record, starting at offset 20.
    copyArrayToPointer(def.getBytes(), 0, lockAndDeref(20), 0, 
                       TimeCodeDef.kNativeSize);
    if (!wasLocked)
      unlock();
  }
  
  public String toString() {
    return 
      getClass().getName() + "[format=" + QTUtils.fromOSType(getDataFormat()) + 
      getTimeCodeDef() + "]";
  }
  
  private static native void copyArrayToPointer(byte[] src, int offset, 
                                                int p, int destOffset, 
                                                int len);
  
  /**
   * Record size passed to the superclass when a new description is allocated.
   */
  public static final int kNativeSize = 38;
  static Class timeCodeDescriptionClass;
  static Class classForName(String s) {
    try { return Class.forName(s); }
    catch (ClassNotFoundException e)
    { throw new NoClassDefFoundError(e.getMessage()); } }
  
}
