package quicktime.streaming;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QTStreamingLib;
import quicktime.util.QTPointerRef;

/**
 * represents a single stream in some presentation 
 */

public final class Stream extends QTObject implements QTStreamingLib 
{
	/**
	 * The same load-time checks as Sourcer. If either throws, Stream cannot be used at all.
	 */
	static
	{
		if ( QTSession.hasSecurityRestrictions() )
			throw new SecurityException("Only able to broadcast with security settings when class is signed");

		if ( QTSession.isCurrentOS(2) )
			throw new RuntimeException("The broadcaster API is not supported on windows");

		class PrivelegedAction {
			void establish() {
				linkage = AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return QTNative.linkNativeMethods(Stream.class);
					}
				});
			}
		}
		new PrivelegedAction().establish();
	}

	private static Object linkage;
    private static Object owner = new Object();

    /**
     * Wraps an existing native stream under the given owner. StreamDispatcher uses this to hand
     * streams from notifications to the callback.
     */
    Stream(int id, Object owner)
    {
        super(id, owner);
    }   

    /**
    * Creates a new stream
     * @param pres presentation
     * @param type stream type
     * @param container stream information
     * @exception quicktime.QTException  
     */
    public Stream(Presentation pres, int type, QTPointerRef container)  throws QTException
    {
        // allocate is static because it must run before the super call can take its result.
        super(allocate(pres, type, container, 0));
    }   

    /**
    * Creates a new stream
     * @param pres presentation
     * @param type stream type
     * @param container stream information
     * @param newStreamAddedFlags flags
     * @exception quicktime.QTException
     */
    public Stream(Presentation pres, int type, QTPointerRef container, int newStreamAddedFlags)  throws QTException
    {
        super(allocate(pres, type, container, newStreamAddedFlags));
    }   


    private static int allocate(Presentation pres, int type, QTPointerRef container,  int newStreamAddedFlags)  throws QTException
    {
        int[] ioFlags = { 0 };
        // container.getSize() is called directly, so a null container throws NullPointerException
        // before the native call. The native call receives both the pointer and the size.
        QTException.checkError(QTSPresNewStream(ID(pres), type, ID(container), container.getSize(), newStreamAddedFlags, ioFlags));
        return ioFlags[0];
    }   
    
    private static native short QTSPresNewStream(int pres, int type, int container,int size, int newStreamAddedFlags, int[] ioFlags);



    /**
     * get the presentation that this stream is a part of
     * @exception quicktime.QTException
     * @return Presentation 
    */
    public Presentation getPresentation() throws QTException
    {
        // Each call wraps the native presentation in a new Presentation owned by this stream.
        // Nothing is cached between calls.
        return new Presentation(QTSGetStreamPresentation(_ID()), this);
    }   

    private static native int QTSGetStreamPresentation(int stream);
}
