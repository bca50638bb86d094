/*
 * Turns native stream notifications into calls on a StreamNotifyProc. ID() lazily builds a
 * MethodClosure bound to the private notifyProc by name and signature, and returns its native
 * closure value. Native code then calls notifyProc, which decodes the info argument according to
 * the request type and calls the matching execute overload. cleanup() drops the closure, so the
 * next ID() call builds a new one.
 */
package quicktime.streaming;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.QTUtils;

/**
 *  Dispatches native stream notifications to a StreamNotifyProc.
 */
final class StreamDispatcher implements PrimitivesLib
{
	static
	{
		class PrivelegedAction {
			void establish() {
				linkage = AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return QTNative.linkNativeMethods(StreamDispatcher.class);
					}
				});
			}
		}
		new PrivelegedAction().establish();
	}

	private static Object linkage;

	private StreamNotifyClosure mMethodClosure;
	/**
	 * methodName and methodSig must stay in step with notifyProc's name and its four-int,
	 * int-returning parameter list.
	 */
	private String methodName = "notifyProc";
	private String methodSig = "(IIII)I";
	// four 4-byte arguments, 4-byte result
	private int procInfo = 16368;

	/**
	 * This is the client callback that every recognized notification is forwarded to.
	 */
	private StreamNotifyProc notifyExecute;


	StreamDispatcher(StreamNotifyProc proc)
	{
		notifyExecute = proc;
	}


	// requestType is a four-char notification code
	private int notifyProc (int context, int requestType, int info, int reference)
	{
		// What info holds depends on the request type. It may be a pointer to a struct of values,
		// a presentation or stream ID, or a status block.
		switch (requestType)
		{
			case 1651990892:
				// Two ints are read at offsets 0 and 4 of the struct info points to.
				int firstValue = getIntFromPointer(info, 0);
				int secondValue = getIntFromPointer(info, 4);
				return notifyExecute.execute(requestType, firstValue, secondValue);

			case 1685418593:
				firstValue = getIntFromPointer(info, 0);
				secondValue = getIntFromPointer(info, 4);
				// A 64-bit value follows the two ints at offset 8, so this struct spans at least
				// 16 bytes.
				long longValue = getLongFromPointer(info, 8);
				return notifyExecute.execute(requestType, firstValue, secondValue, longValue);

			case 1701999136:
				firstValue = getIntFromPointer(info, 0);
				secondValue = getIntFromPointer(info, 4);
				// The first field is itself a C-string pointer. Only this case passes context
				// through to the callback.
				return notifyExecute.execute(context, requestType, getStringFromPointer(firstValue), secondValue);

			case 1835365473:
			case 1853189228:
			case 1885630318:
			case 1886544738:
			case 1886544740:
			case 1886544744:
				// No payload is read here, and info is ignored.
				return notifyExecute.execute(requestType);

			case 1852143472:
				return notifyExecute.execute(requestType);

			case 1852863091:
			case 2020635251:
				// info is used directly as the presentation's ID, and this dispatcher is passed as
				// its owner.
				Presentation presentation = new Presentation(info, this);
				return notifyExecute.execute(requestType, presentation);

			case 1885430635:
			case 1886806379:
			case 1935762283:
			case 1937007458:
			case 1937007460:
			case 2019648363:
				// info is used directly as the stream's ID.
				Stream stream = new Stream(info, this);
				return notifyExecute.execute(requestType, stream);

			case 1937006964:
				StatusParams statusParams = new StatusParams(info, this);
				return notifyExecute.execute(requestType, statusParams);

			case 1937007464:
				// Here info points to a struct whose first int is the changed stream. The third
				// argument is passed as null.
				firstValue = getIntFromPointer(info, 0);
				Stream changedStream = new Stream(firstValue, this);
				return notifyExecute.execute(requestType, changedStream, null);

			case 1937008494:
			case 1937010295:
				stream = new Stream(info, this);
				return notifyExecute.execute(requestType, stream);

			case 1970433056:
				// The string length is read from the struct rather than found by scanning, so the
				// buffer holds exactly size bytes.
				int size = getIntFromPointer(info, 0); //size of string
				int message = getIntFromPointer(info, 4); //message pointer
				byte[] statusMessageStr = new byte[size];
				copyPointerToArray(message, 0, statusMessageStr, 0, size);
				String statusMsg = QTUtils.CString2String(statusMessageStr, 0);
				return notifyExecute.execute(requestType, statusMsg);

			default:
				// Unrecognized request types return 0 without calling the client.
				return 0;
		}					
	}

	/**
	    Turn a C style pointer to a null terminated String, into a Java String.
	 */
	private String getStringFromPointer (int pointer)
	{
		String cName = "";

		if (pointer != 0)
		{
			//Find the length of the null terminated string
			int size = 0;
			// This counts the bytes up to the terminating zero, which is excluded from the copy.
			for (int i=0; getByteFromPointer(pointer,i++) != 0; size++);

			byte[] temp = new byte[size];
			copyPointerToArray(pointer, 0, temp, 0, size);
			cName = QTUtils.CString2String(temp, 0);
		}

		return cName;
	}

	private static native int getIntFromPointer(int pointer, int offset);
	private static native void copyPointerToArray(int source, int srcOffset, byte[] dest, int destOffset, int size);
	private static native long getLongFromPointer(int pointer, int offset);
	private static native byte getByteFromPointer(int pointer, int offset);

	/**
	 * Returns the native closure for notifyProc, creating it on first use.
	 */
	int ID()
	{
		// Later calls reuse the same closure until cleanup() clears it.
		if (mMethodClosure == null)
		{
			mMethodClosure = new StreamNotifyClosure(this, methodName, methodSig, procInfo);
		}
		return mMethodClosure.getClosure();
	}

	// Releases the method closure
	void cleanup()
	{
		// The next ID() call will build a fresh closure, whose native value may differ from the
		// earlier one.
		mMethodClosure = null;
	}


	/**
	 * MethodClosure that exposes its native closure value.
	 */
	static class StreamNotifyClosure extends MethodClosure
	{
		StreamNotifyClosure(Object target, String methodName, String methodSig, int procInfo)
		{
			super(target, methodName, methodSig, procInfo);
		}

		int getClosure()
		{
			// Exposes the closure field inherited from MethodClosure, which ID() returns to native
			// code.
			return super.closure;
		}
	}

}
