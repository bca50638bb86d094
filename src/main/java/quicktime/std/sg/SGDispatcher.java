/*
 * Bridges a native sequence-grabber data callback to a Java SGDataProc. ID lazily wraps
 * callbackProc in a method closure and returns its native handle. When the native side invokes it,
 * callbackProc picks a channel class from the component subtype, wraps the data buffer, runs the
 * user callback and turns a QTException into a returned error code. cleanup drops the closure, so
 * a later ID call builds a new one.
 */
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
    new PrivelegedAction().establish();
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
	/**
	 * methodName and methodSig must match callbackProc exactly: six ints, a short and an int,
	 * returning a short.
	 */
	private String methodName = "callbackProc";
	private String methodSig = "(IIIIIISI)S";
	private int procInfo = 3932128;
	private SGMethodClosure mMethodClosure;


	SGDispatcher(SequenceGrabber sg, SGDataProc cb) {
		this.cb = cb;
		this.sg = sg;
		}
	
	
	/**
	 * Returns 0 on success, the negative GetComponentInfo error, -2005 for an unlisted subtype, or
	 * the error code of a QTException thrown by the callback.
	 */
	private short callbackProc(int chan, int data, int length, int offsetPtr, int chRefCon,	int time, short writeType, int refCon) {
		short error;
		ComponentDescription d = new ComponentDescription();
		
		// Fills d from the channel component so that its subtype can choose which SGChannel
		// subclass wraps chan.
		error = GetComponentInfo(chan, d.getBytes(), 0, 0, 0);
		if (error < 0) return error;
				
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
						
			// The buffer wrapper takes this dispatcher as its owner.
			SGPtr sgbuff = new SGPtr(data, length, this);
			int offset = 0;
			// offsetPtr is a native pointer. When it is non-zero, its int is passed in and cb's
			// result is written back. When it is zero, cb gets 0 and its result is dropped.
			if (offsetPtr != 0)
				offset = getIntFromPointer(offsetPtr, 0);
			int result = cb.execute(c, sgbuff, offset, chRefCon, time, writeType);
			if (offsetPtr != 0)
				setIntInPointer(offsetPtr, 0, result);
			error = 0;
			}
		catch (QTException e) {
			// The cast keeps only the low 16 bits of the error code.
			error = (short) e.errorCode();
			}	

		return error;
	}

    private static native short GetComponentInfo(int component, byte[] cd, int componentName, int componentInfo, int componentIcon);


    private static native int getIntFromPointer(int ptr, int offset);
	private static native void setIntInPointer(int ptr, int offset, int value);

	/**
	 * Built on the first call and reused afterwards, so repeated calls return the same handle
	 * until cleanup runs.
	 */
	int ID() {
		if(mMethodClosure == null) {
			mMethodClosure = new SGMethodClosure(this, methodName, methodSig, procInfo);
		}
		return mMethodClosure.getClosure();
	}

static class SGPtr extends QTPointerRef {
SGPtr(int ptr, int length, Object owner) {
  super(ptr, length, owner);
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
