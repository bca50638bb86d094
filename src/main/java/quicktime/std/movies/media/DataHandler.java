/*
 * Opens a QuickTime data handler component instance that can serve a given DataRef. Loading the
 * class links its native methods once through a privileged action. The public constructor finds a
 * matching component, opens an instance and hands its id to Component with no owner.
 */
package quicktime.std.movies.media;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.std.comp.Component;

public final class DataHandler extends Component implements QuickTimeLib {
  static Class dataHandlerClass;
  private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
      return QTNative.linkNativeMethods(dataHandlerClass == null ? (dataHandlerClass =
        classForName("quicktime.std.movies.media.DataHandler")) : dataHandlerClass);
    }
  });
  DataHandler(int id, Object owner) {
    super(id, owner);
  }

  public DataHandler(DataRef ref, int flags) throws StdQTException {
    this(allocate(ref, flags), null);
  }

  /**
   * Returns the opened instance, not the component id. A zero component id raises error -2012, and
   * a failing OpenAComponent throws through checkError before instance[0] is read.
   */
  private static int allocate(DataRef ref, int flags) throws StdQTException {
    int id = GetDataHandler(QTObject.ID(ref), ref.getType(), flags);
    if (id == 0){
      throw new StdQTException(-2012);
    }  
    int[] instance = new int[1];
    StdQTException.checkError(OpenAComponent(id, instance));
    return instance[0];
  }

  private native static short OpenAComponent(int ci, int[] target);
  private native static int GetDataHandler(int ref, int reftype, int flags);
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
