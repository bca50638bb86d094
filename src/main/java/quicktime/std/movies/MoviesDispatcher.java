/*
 * Bridges native movie and controller callbacks to Java listeners; each instance serves one
 * callback kind. The constructor picks the target method's name, signature and procInfo and stores
 * the listener with its movie or controller. ID builds a closure for that method on first use, and
 * native code calls the method through it. Each handler turns the raw arguments (fixed-point
 * numbers, pointers, handles) into Java values, calls the listener and returns its status. The
 * controller filter decodes params per action number and writes changed values back through the
 * pointer only when the filter returns true.
 */
package quicktime.std.movies;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;

final class MoviesDispatcher implements quicktime.jdirect.PrimitivesLib,quicktime.jdirect.InterfaceLib
{
  private static Object linkage;
  private String methodName;
  private String methodSig;
  // packed calling-convention descriptor of the callback
  private int procInfo;

  private MovieProgress mp;
  private MoviePrePreroll mppr;
  private MovieDrawingComplete mdc;
  private ActionFilter filter;
  private Movie mov;
  private MovieController movCont;
  private ExecutingWiredAction wa;
  /**
   * True when the filter constructor got doIdle false; action 1 then returns 0 without reaching
   * the filter.
   */
  private boolean dontDoIdle;
  private MoviesMethodClosure mMethodClosure;

  MoviesDispatcher(Movie m,MovieProgress mp)
  {
    // Name and signature must match the private handler below: int, short, short, int, int in and
    // short out, as movieProgress declares.
    methodName = "movieProgress";
    methodSig = "(ISSII)S";
    procInfo = 64224;
    this.mp = mp;
    this.mov = m;
  }

  MoviesDispatcher(Movie m, MoviePrePreroll mppr)
  {
    methodName = "moviePrePrerollCompleteProc";
    methodSig = "(ISI)V";
    procInfo = 3776;
    this.mov = m;
    this.mppr = mppr;
  }

  MoviesDispatcher(Movie m, MovieDrawingComplete mdc)
  {
    methodName = "movieDrawingCompleteProc";
    methodSig = "(II)S";
    procInfo = 992;
   this.mov = m;
    this.mdc = mdc;
  }

  MoviesDispatcher(MovieController mc, ActionFilter filter, boolean doIdle)
  {
    methodName = "mcFilterProc";
    methodSig = "(ISII)I";
    procInfo = 16080;
    this.movCont = mc;
    this.filter = filter;
    this.dontDoIdle = !doIdle;
  }

  MoviesDispatcher(Movie mov,ExecutingWiredAction wa)
  {
    methodName = "executeWiredActions";
    methodSig = "(IIII)S";
    procInfo = 16352;
    this.mov = mov;
    this.wa = wa;
  }

  private short movieProgress(int returnCode,short message, short whatOperation, int percentDone, int refcon)
  {
    // percentDone arrives as a fixed-point number and is converted by Fix2X; refcon is not used.
    int result = mp.execute(mov,message,whatOperation,quicktime.util.QTUtils.Fix2X(percentDone));
    if (result != 0)
      return (short)result;
    return 0;
  }

  private void moviePrePrerollCompleteProc(int returnCode, short prerollErr, int refCon)
  {
    mppr.execute(this.mov,prerollErr);
    // The closure is dropped once the preroll callback has run, so a later ID call builds a new
    // one.
    mMethodClosure = null;
  }

  private short movieDrawingCompleteProc(int returnCode,int refCon)
  {
    return (short)mdc.execute(mov);
  }

  public short executeWiredActions(int returnCode, int mcac, int flags, int actionsRef)
  {
    // The actions reference is wrapped with this dispatcher as owner; the mcac argument is not
    // used.
    return wa.execute(mov,flags,new AtomContainer(actionsRef,this,false));
  }

  private int mcFilterProc(int returnCode,short action, int params, int refCon)
  {
    // action 1 is the idle action
    if (action == 1 && dontDoIdle)
      return 0;
    // Stays false for any action number not listed below, so those actions return 0 without
    // reaching the filter.
    boolean ret = false;
    switch (action)
    {
      // empty params
      case 1:
      case 2:
      case 3:
      case 4:
      case 26:
      case 50:
      case 58:
      case 61:
      case 77:
      case 86:
        ret = filter.execute(movCont,action);
        break;
        // fixed params
      case 8:
      case 55:
      case 83:
      case 84:
        // Here params is the fixed-point value itself, not a pointer.
        ret = filter.execute(movCont,action,quicktime.util.QTUtils.Fix2X(params));
        break;
      case 12:
      case 29:
      case 30:
      case 53:
      case 54:
        // time record structure
        if (params == 0)
          return 0;
        ret = filter.execute(movCont,action,new AFTimeRecord(params,this));
        break;
        // short params
      case 14:
      case 82:
        // Only the low 16 bits are kept and read as a short fixed-point value.
        ret = filter.execute(movCont,action,quicktime.util.QTUtils.ShortFix2X((short)params));
        break;
      case 15:
        {
          if (params == 0)
            return 0;
          // The value is passed in a one-element array so the filter can change it; it is
          // converted back and stored only when the filter returns true.
          float[] val = new float[]{quicktime.util.QTUtils.ShortFix2X(getShortFromPointer(params,0))};
          ret = filter.execute(movCont,action,val);
          if (ret)
            setShortInPointer(params,0,quicktime.util.QTUtils.X2ShortFix(val[0]));
          break;
        }
        // int params
      case 18:
      case 38:
      case 85:
        ret = filter.execute(movCont,action,params);
        break;
        // boolean params
      case 21:
      case 23:
      case 32:
      case 34:
      case 36:
      case 40:
      case 48:
      case 52:
      case 57:
        ret = filter.execute(movCont,action,params != 0);
        break;
        // boolean * params
      case 22:
      case 24:
      case 33:
      case 35:
      case 37:
      case 41:
      case 43:
      case 44:
      case 51:
      case 56:
      case 92:
        {
          if (params == 0)
            return 0;
          // A nonzero byte reads as true; when the filter accepts, the byte is set to 1 or 0.
          boolean[] val = new boolean[]{(getByteFromPointer(params,0) != 0)};
          ret = filter.execute(movCont,action,val);
          if (ret)
            setByteInPointer(params,0,(byte)(val[0] ? 1 : 0));
          break;
        }
        // rect params
      case 25:
      case 49:
        {
          if (params == 0)
            return 0;
          QDRect rect = new QDRect();
          // The rectangle is copied in but not written back, and the filter is called without the
          // action number.
          copyPointerToArray(params,0,rect.getRect(),0,rect.getRect().length);
          ret = filter.execute(movCont,rect);
          break;
        }
      case 39:
      case 91:
        // int * params
        {
          if (params == 0)
            return 0;
          int[] val = new int[]{getIntFromPointer(params,0)};
          ret = filter.execute(movCont,action,val);
          if (ret)
            setIntInPointer(params,0,val[0]);
          break;
        }
      case 42:
        // fixed * params
        {
          if (params == 0)
            return 0;
          // The pointer holds a 32-bit fixed-point value, converted to float for the filter and
          // back with X2Fix.
          float[] val = new float[]{quicktime.util.QTUtils.Fix2X(getIntFromPointer(params,0))};
          ret = filter.execute(movCont,action,val);
          if (ret)
            setIntInPointer(params,0,quicktime.util.QTUtils.X2Fix(val[0]));
          break;
        }
      case 59:
      case 76:
        {
          if (params == 0)
            return 0;
          // Wraps the handle at params directly, with this dispatcher as owner.
          ret = filter.execute(movCont,action,new AFStringHandle(params,this,false));
          break;
        }
      case 63:
      case 64:
        if (params == 0)
          return 0;
        ret = filter.execute(movCont,action,new ResolvedQTEventSpec(params,this));
        break;
      case 67:
        // point packed into the params value
        ret = filter.execute(movCont,action,new QDPoint(params & 0xffff,params >>> 16));
        break;
      case 68:
        {
          // Pascal string copied into a new handle
          if (params == 0)
            return 0;
          int[] hand = new int[1];
          // Copies the length byte plus that many bytes; the mask keeps lengths from 128 to 255
          // positive, so a first byte of 5 copies 6 bytes.
          PtrToHand(params,hand,(getByteFromPointer(params,0) & 0xff) + 1);
          // The new handle has no owner, unlike the wrapped handles built from params.
          ret = filter.execute(movCont,action,new AFStringHandle(hand[0],null,true));
          break;
        }
      case 69:
        {
          if (params == 0)
            return 0;
          int[] hand = new int[1];
          int sptr;
          {
            // go to end of string 
            int idx = 0;
            // The second int of the record points to a zero-terminated string; a null pointer
            // returns 0.
            if ((sptr = getIntFromPointer(params,4)) == 0)
              return 0;
            while (getByteFromPointer(sptr,idx++) != 0);
            PtrToHand(sptr,hand,idx);
          }
          ret = filter.execute(movCont,action,getIntFromPointer(params,0),new AFStringHandle(hand[0],null,false));
          break;
        }
      case 70:
        if (params == 0)
          return 0;
        ret = filter.execute(movCont,action,new QTGetExternalMovieRecord(params,this));
        break;
      case 71:
        {
          if (params == 0)
            return 0;
          int hdl = getIntFromPointer(params,0);
          int size;
          // The first byte at the handle's address is the length and that many bytes follow; new
          // String decodes them with the platform default charset.
          byte[] ref = new byte[size = getByteFromPointer(hdl,0) & 0xff];
          copyPointerToArray(hdl,1,ref,0,size);
          // The time record starts four bytes into the params block, after the string pointer.
          ret = filter.execute(movCont,action,new AFTimeRecord(params+4,this),new String(ref));
          break;
        }
      case 72:
        {
          if (params == 0)
            return 0;
          int atom = getIntFromPointer(params,4);
          // The first int is the container and the second the atom; an atom value of 0 reaches the
          // filter as null.
          ret = filter.execute(movCont,action,new AtomContainer(getIntFromPointer(params,0),this,false),atom == 0 ? null : new Atom(atom));
          break;
        }
    }
    // The native caller gets the filter's answer as 1 or 0.
    return (ret) ? 1 : 0;
  }

  int ID()
  {
    // Built on first use and reused until cleanupMethodClosure or the preroll callback clears it.
    if (mMethodClosure == null)
      mMethodClosure = new MoviesMethodClosure(this,methodName,methodSig,procInfo);
    return mMethodClosure.getClosure();
  }

  void cleanupMethodClosure()
  {
    mMethodClosure = null;
  }

  static class MoviesMethodClosure extends MethodClosure
  {
    MoviesMethodClosure(Object target, String methodName,String methodSignature,int procInfo)
    {
      super(target,methodName,methodSignature,procInfo);
    }

    int getClosure()
    {
      return closure;
    }
  }

  static class AFStringHandle extends quicktime.util.StringHandle
  {
    private AFStringHandle(int hdl,Object owner,boolean pstring)
    {
      // The pstring flag picks the third constructor argument, 2 or 1.
      super(hdl,owner,pstring ? 2 : 1);
    }
  }

  static class AFTimeRecord extends quicktime.std.clocks.TimeRecord
  {
    /**
     * Wraps a native time-record pointer; the owner passed here is this dispatcher.
     */
    AFTimeRecord(int timePtr,Object owner)
    {
      super(timePtr,owner);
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
            return QTNative.linkNativeMethods(MoviesDispatcher.class);
          }
        });
      }
    }
    new PrivelegedAction().establish();
  }
  /**
   * Native helpers that read or write a value at a pointer plus byte offset, used by the filter to
   * reach action parameters.
   */
  private static native short getShortFromPointer(int ptr,int offset);
  private static native void setShortInPointer(int ptr,int offset,short val);

  private static native void setIntInPointer(int ptr,int offset,int val);
  private static native int getIntFromPointer(int ptr,int offset);

  private static native byte getByteFromPointer(int ptr,int offset);
  private static native void setByteInPointer(int ptr,int offset,byte val);

  private static native void copyPointerToArray(int hdl,int offset,byte[] data,int start,int len);

  private static native short PtrToHand(int pointer,int[] outHand,int size);
}
