/*
 * Adapts a NextTaskNeededSooner object into a native callback. ID builds, on first use, a method
 * closure that targets the private callback method by name and signature, and returns its native
 * handle. When native code calls back, the method passes the return code and pointer to the
 * wrapped object and narrows its result to short. cleanupMethodClosure drops the closure so the
 * next ID call builds a new one.
 */
package quicktime.std.movies;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.QTNative;

final class IdleDispatcher implements quicktime.jdirect.PrimitivesLib,quicktime.jdirect.InterfaceLib
{
  private static Object linkage;
  /**
   * Must match the private callback method's name, and methodSig its descriptor: three ints in, a
   * short out.
   */
  private String methodName = "NewQTNextTaskNeededSoonerCallbackProc";
  private String methodSig = "(III)S";
  // packed calling-convention descriptor of the callback
  private int procInfo = 240;

  private NextTaskNeededSooner tns;
  private IdleMethodClosure mMethodClosure;

  IdleDispatcher(NextTaskNeededSooner tns)
  {
    this.tns = tns;
  }

  private short NewQTNextTaskNeededSoonerCallbackProc(int returnCode,int tnsPtr, int corePtr)
  {
    // corePtr is ignored; only returnCode and tnsPtr reach the wrapped object.
    return (short)tns.execute(returnCode,tnsPtr);
  }

  int ID()
  {
    // Later calls return the same closure's handle until cleanupMethodClosure clears it.
    if (mMethodClosure == null)
      mMethodClosure = new IdleMethodClosure(this,methodName,methodSig,procInfo);
    return mMethodClosure.getClosure();
  }

  void cleanupMethodClosure()
  {
    mMethodClosure = null;
  }

  static class IdleMethodClosure extends MethodClosure
  {
    IdleMethodClosure(Object target, String methodName,String methodSignature,int procInfo)
    {
      super(target,methodName,methodSignature,procInfo);
    }

    int getClosure()
    {
      return closure;
    }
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
            return QTNative.linkNativeMethods(IdleDispatcher.class);
          }
        });
      }
    }
    new PrivelegedAction().establish();
  }
}
