package quicktime.std.sg;

import quicktime.QTException;
import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.comp.ComponentDescription;
import quicktime.util.QTHandleRef;
import quicktime.util.QTPointerRef;

/***
	Callback dispatcher for a sequence grabber data function (SGDataUPP)
***/

final class SGDispatcher implements PrimitivesLib, QuickTimeLib {


	private static Object linkage;
  static {
    PrivelegedAction pa = new PrivelegedAction();
    pa.establish();
  }
  	static class PrivelegedAction {
		void establish() {

      java.security.AccessController.doPrivileged(new java.security.PrivilegedAction() {

        public Object run() {
          linkage = QTNative.linkNativeMethods(SGDispatcher.class);
          return null;
        }
      });
    }
  }


	private SGDataProc cb;
	private SequenceGrabber sg;
	private String methodName = "callbackProc";
	/**
	 * JNI-style signature of callbackProc: six ints, a short, an int, and a short result. It must
	 * match callbackProc's parameters, or the closure cannot bind to the method.
	 */
	private String methodSig = "(IIIIIISI)S";
	private int procInfo = 3932128;
	private SGMethodClosure mMethodClosure;


	SGDispatcher(SequenceGrabber sg, SGDataProc cb) {
		this.cb = cb;
		this.sg = sg;
		}
	
	
	/**
	 * Called from native code. It wraps chan in a channel object chosen by component subtype, and
	 * an unknown subtype returns -2005 without calling cb. A QTException thrown by cb becomes its
	 * error code, cast to short.
	 */
	private short callbackProc(int chan, int sgbuffer, int refdata, int elapsed, int dispTimeToPeek,	int interfaceFlags, short frameLossPercent, int usercallback) {
		short errorNeeded;
		ComponentDescription d = new ComponentDescription();
		
		errorNeeded = GetComponentInfo(chan, d.getBytes(), 0, 0, 0);
		// A negative result is passed back before any Java channel is built.
		if (errorNeeded < 0) return errorNeeded;
				
		try {

			SGChannel c = null;
			int type = d.getSubType();
			if (type == 1936684398) // 'soun'
				c = new SGSoundChannel(chan, sg);
			else if (type == 1986618469) // 'vide'
				c = new SGVideoChannel(chan, sg);
			else if (type == 1836413801) // 'musi'
				c = new SGMusicChannel(chan, sg);
			else if (type == 1952807028) // 'text'
				c = new SGTextChannel(chan, sg);
			else return -2005;
						
			SGPtr sgbuff = new SGPtr(sgbuffer, refdata, this);
			int i = 0;
			// elapsed is a native pointer. When it is non-zero, its int is passed in and cb's
			// result is written back. When it is zero, cb gets 0 and its result is dropped.
			if (elapsed != 0)
				i = getIntFromPointer(elapsed, 0);
			int result = cb.execute(c, sgbuff, i, dispTimeToPeek, interfaceFlags, frameLossPercent);
			if (elapsed != 0)
				setIntInPointer(elapsed, 0, result);
			errorNeeded = 0;
			}
		catch (QTException e) {
			errorNeeded = (short) e.errorCode();
			}	

		return errorNeeded;
	}

    private static native short GetComponentInfo(int cpt, byte[] cd,/*Handle name*/int a, int b,  /*Handle icon*/int c);


    private static native int getIntFromPointer(int p, int i);
	private static native void setIntInPointer(int p, int i, int error);

	/**
	 * The closure is built on the first call and then reused. After cleanup(), the next call
	 * builds a new one.
	 */
	int ID() {
		if(mMethodClosure == null) {
			mMethodClosure = new SGMethodClosure(this, methodName, methodSig, procInfo);
		}
		return mMethodClosure.getClosure();
	}

static class SGPtr extends QTPointerRef {
SGPtr(int ptr1, int ptrlen, Object who) {
  super(ptr1, ptrlen, who);
  }
}

static class SGHdl extends QTHandleRef{
	SGHdl(int h) {
		super(h, null, false);
	}
}

void cleanup() {
	mMethodClosure = null;
	}
	
static class SGMethodClosure extends MethodClosure {
	SGMethodClosure(Object target, String methodName, String methodSignature, int procInfo) {
		super(target, methodName, methodSignature, procInfo);
	}
	
	int getClosure() {
		return closure;
	}
}
	
}
