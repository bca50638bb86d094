/*
 * Builds an atom container from the handle that a native effects-list call returns for the given
 * minimum and maximum parameter counts and options, linking that native call when the class loads.
 */
package quicktime.std.movies;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.QTNative;

public final class EffectsList extends quicktime.std.movies.AtomContainer implements quicktime.jdirect.QuickTimeLib
{
  private static Object linkage;

  /**
   * Runs before the superclass constructor because its result is that constructor's argument; a
   * nonzero status throws StdQTException before any container exists.
   */
  private static int allocate(int minParams, int maxParams, int options) throws quicktime.std.StdQTException
  {
    int[] h = new int[1];
    quicktime.std.StdQTException.checkError(QTGetEffectsList(h,minParams,maxParams,options));
    return h[0];
  }

  public EffectsList(int minParams, int maxParams, int options) throws quicktime.std.StdQTException
  {
    super(allocate(minParams,maxParams,options),null,false);
  }

  static {
    class PrivelegedAction
    {
      void establish()
      {
        linkage = AccessController.doPrivileged(new PrivilegedAction()
        {
          public Object run()
          {
            return QTNative.linkNativeMethods(EffectsList.class);
          }
        });
      }
    }
    // Links QTGetEffectsList at class load, before any constructor can call allocate.
    new PrivelegedAction().establish();
  }
  private static native short QTGetEffectsList(int[] outHan,int minParams,int maxParams,int options);
}
