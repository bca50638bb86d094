/*
 * Offers one static play call that hands a SndHandle's ID to the native SndPlay and checks the
 * returned code with SoundException.checkError; the private constructor blocks instances.
 */
package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

public final class Sound implements QuickTimeLib 
{
    private Sound() 
    {
    }
    
    public static final void play(SndHandle sndHandle) throws SoundException 
    {
        // Passes channel 0 and an async flag of 0 on every call.
        SoundException.checkError(SndPlay(0, QTObject.ID(sndHandle), (byte)0));
    }
    
    private native static short SndPlay(int channel, int sndHandle, byte async);

    //
    // JDirect Hooks
    //

    private static Object linkage;
    /**
     * Native methods are linked under doPrivileged when the class loads.
     */
    static 
    {
	class PrivelegedAction 
	{
	    void establish() 
	    {
		linkage = AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() 
			{
			    return QTNative.linkNativeMethods(soundClass == null ? 
							      (soundClass = classForName("quicktime.sound.Sound")) : soundClass);
			}
		    });
	    }
	}
	new PrivelegedAction().establish();
    }
    
    static Class soundClass;

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        } catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
