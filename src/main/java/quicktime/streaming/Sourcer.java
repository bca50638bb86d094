package quicktime.streaming;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QTStreamingLib;
import quicktime.std.comp.Component;
import quicktime.std.comp.ComponentDescription;
import quicktime.std.comp.ComponentIdentifier;
import quicktime.util.QTPointer;

/**
 <P>a sourcer component</P>
 */

public class Sourcer extends Component implements QTStreamingLib {

    static {
        // These checks run once when the class loads. If either throws, the class cannot be used,
        // so no Sourcer can be built under security restrictions or on the platform matched by
        // isCurrentOS(2).
        if (QTSession.hasSecurityRestrictions()) 
            throw new SecurityException("Only able to broadcast with security settings when class is signed");

        if (QTSession.isCurrentOS(2))
            throw new RuntimeException("The broadcaster API is not supported on windows");

		// The native methods are linked inside doPrivileged, after the checks, so nothing is
		// linked when a check throws. Every native call below depends on this link.
		class PrivelegedAction {
			void establish() {
				linkage = AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return QTNative.linkNativeMethods(Sourcer.class);
					}
				});
			}
		}
		new PrivelegedAction().establish();
	}

    /**
     * Holds the result of linking the native methods for as long as the class is loaded.
     */
    private static Object linkage;
    private static Object owner = new Object();

    /**
     * Wraps an existing component id and initializes it with no parameters.
     */
    Sourcer(int id) throws QTException {
        super(id);
        initialize(null);
    }   

    /**
        Creates a Sourcer Component using the supplied component identifier.
        @param componentDesc component identifier
        @exception QTException
     */
    public Sourcer(ComponentIdentifier componentDesc) throws QTException {
		super(componentDesc);
        initialize(null);
    }

    /**
        Creates a Sourcer Component using the specified componentType, componentSubType, and componentManufacturer
        @param type component type desired
        @param subType component subtype desired
        @param manu component manufacturer desired
        @exception QTException
     */
    public Sourcer(int type, int subType, int manu) throws QTException {
         // allocate is static because it has to run before the super call can take its id.
         super(allocate(type, subType, manu));
         initialize(null);
    }

    /**
        Creates a Sourcer Component using the specified componentType, componentSubType, and componentManufacturer
        @param type component type desired
        @param subType component subtype desired
        @param manu component manufacturer desired
        @param params sourcer initialization parameters
        @exception QTException
     */

    public Sourcer(int type, int subType, int manu, SourcerInitParams params) throws QTException {
         super(allocate(type, subType, manu));
         initialize(params);
    }

    /**
     * Builds a description from the type, subtype and manufacturer codes and looks up a matching
     * component. A QTException from the lookup propagates, so no Sourcer is built.
     */
    private static int allocate(int type, int subType, int manu) throws QTException {
        ComponentDescription d = new ComponentDescription(type);
        d.setSubType(subType);
        d.setManufacturer(manu);
        return ID(ComponentIdentifier.find(d));
    }

     /**
        Initialize a newly opened sourcer
        @param params sourcer initialization parameters
        @exception QTException
     */

    protected void initialize(SourcerInitParams params) throws QTException { 
        // A null params is passed to the native call as pointer 0, meaning no initialization
        // parameters.
        if (params == null)
            QTException.checkError(QTSSourcerInitialize(_ID(), 0));
         else
            QTException.checkError(QTSSourcerInitialize(_ID(), ID(params)));
        return;
    }

    public static native int QTSSourcerInitialize(int sourcer, int params);

    /**
        Sets some information about the sourcer
        @param what the info to set
        @param data the actual data
        @exception QTException
     */
    public void setInfo(int what, QTPointer data) throws QTException {
        QTException.checkError(QTSSourcerSetInfo(_ID(), what, ID(data)));
    }

    public static native int QTSSourcerSetInfo(int sourcer, int what, int data);

    /**
        Gets some information about the sourcer
        @param what the info to get 
        @return the information
        @exception QTException
     */
    public QTPointer getInfo(int what) throws QTException {
        // A one-byte buffer that the native call fills. The returned QTPointer wraps this same
        // array.
        byte[] data = { 0 };
        QTException.checkError(QTSSourcerGetInfo(_ID(), what, data));
        return new QTPointer(data);
     }

    public static native int QTSSourcerGetInfo(int sourcer, int what, byte[] data);

    /**
        Sets the callback parameters for the sourcer
        @param params the callback parameters to set
        @exception QTException
     */
    public void setCallbackParams(SourcerCallbackParams params) throws QTException {
        // This constant is the info selector for callback parameters. getCallbackParams reads with
        // the same value, so keep the two in step.
        QTException.checkError(QTSSourcerSetInfo(_ID(), 1935893104, ID(params)));
    }

    /**
        Gets the currently installed callback parameters for the sourcer
        @return the callback parameters
        @exception QTException
     */
    public SourcerCallbackParams getCallbackParams() throws QTException {
        // The returned parameters are built from the one-byte buffer that the native call filled.
        byte[] data = { 0 };
        QTException.checkError(QTSSourcerGetInfo(_ID(), 1935893104, data));
        return new SourcerCallbackParams(data);
     }

    /**
        Sets the loop parameters for the sourcer
        @param params the loop parameters to set
        @exception QTException
     */
    public void setLoopParams(SourcerLoopParams params) throws QTException {
        // This constant is the info selector for loop parameters. getLoopParams must use the same
        // value.
        QTException.checkError(QTSSourcerSetInfo(_ID(), 1819242352, ID(params)));
    }

    /**
        Gets the currently installed loop parameters for the sourcer
        @return the loop parameters
        @exception QTException
     */
    public SourcerLoopParams getLoopParams() throws QTException {
        byte[] data = { 0 };
        QTException.checkError(QTSSourcerGetInfo(_ID(), 1819242352, data));
        return new SourcerLoopParams(data);
     }

     /**
        Sets the sourcer track parameters for the sourcer
        @param params the sourcer track parameters to set
        @exception QTException
     */
    public void setSourcerTrackParams(SourcerTrackParams params) throws QTException {
        // This constant is the info selector for track parameters. getSourcerTrackParams must use
        // the same value.
        QTException.checkError(QTSSourcerSetInfo(_ID(), 1953653099, ID(params)));
    }

    /**
        Gets the currently installed sourcer track parameters for the sourcer
        @return the sourcer track parameters
        @exception QTException
     */
    public SourcerTrackParams getSourcerTrackParams() throws QTException {
        byte[] data = { 0 };
        QTException.checkError(QTSSourcerGetInfo(_ID(), 1953653099, data));
        return new SourcerTrackParams(data);
     }

     /**
        Allows the sourcer component to execute idle operations.
        @param nowTime the current time
        @param flags idle flags passed in
        @return idle flags
        @exception QTException
     */

    public int idle(long nowTime, int flags) throws QTException {
        // The single-element array carries the flags returned by the native call.
        int[] flagsOut = { 0 };
        QTException.checkError(QTSSourcerIdle(_ID(), nowTime, flags, flagsOut));
        return flagsOut[0];
    }

    public static native int QTSSourcerIdle(int sourcer, long nowTime, int flags, int[] flagsOut);


    /**
        sets the enable state in the sourcer to the given state
        @param isEnable the new enable state
        @exception QTException
     */
    public void setEnable(boolean isEnable) throws QTException {
        // Uses 0 as the default flags value.
        setEnable(isEnable, 0);
    }
       /**
        sets the enable state in the sourcer to the given state
        @param isEnable the new enable state
        @param flags flags
        @exception QTException
     */
    public void setEnable(boolean isEnable, int flags) throws QTException {
        // The native call takes the enable state as a byte, 1 for true and 0 for false.
        QTException.checkError(QTSSourcerSetEnable(_ID(), isEnable ? (byte) 1 : (byte) 0, flags));
    }

    public static native int QTSSourcerSetEnable(int p, byte isEnable, int flags);

    /**
        True if the sourcer is enabled
        @exception QTException
     */
    public boolean isEnable() throws QTException {
        return isEnable(0);
    }

    /**
        True if the sourcer is enabled
        @param flags flags
        @exception QTException
     */
    
    public boolean isEnable(int flags) throws QTException {
        byte[] isEnable = { 0 };
        QTException.checkError(QTSSourcerGetEnable(_ID(), isEnable, flags));
        // Any non-zero byte counts as enabled, not only 1.
        return isEnable[0] != 0;
    }

    public static native int QTSSourcerGetEnable(int p, byte[] stateOut, int flags);

    /**
        Changes the sourcer's clockmasters timescale
        @param timeScale the new timescale
        @exception QTException
     */
    public void setTimeScale(int timeScale) throws QTException {
        QTException.checkError(QTSSourcerSetTimeScale(_ID(), timeScale));
    }

    public static native int QTSSourcerSetTimeScale(int p, int timeScale);

    /**
        current timescale of the sourcer's clockmaster
        @exception QTException
     */
    public int getTimeScale() throws QTException {
        // The single-element array carries the timescale returned by the native call.
        int[] t = { 0 };
        QTException.checkError(QTSSourcerGetTimeScale(_ID(), t));
        return t[0];
    }

    public static native int QTSSourcerGetTimeScale(int p, int[] t);
}
