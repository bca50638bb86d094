/*
 * Carries the result of a header parse, which is a SoundComponentData together with a frame count
 * and a data offset, and offers static native calls that write or read an AIFF header through an
 * OpenFile. Both static calls pass the file's ID narrowed to short and check the returned code
 * with SoundException.checkError.
 */
package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.io.OpenFile;
import quicktime.jdirect.InterfaceLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.SoundLib;
import quicktime.util.QTUtils;

public final class SndInfo implements SoundLib, InterfaceLib 
{
    public SoundComponentData sndData;
    public int numFrames;
    public int dataOffset;
    
    /**
     * Package-private; instances come from parseAIFFHeader here and from SndHandle.parseSndHeader.
     */
    SndInfo(SoundComponentData sndData, int numFrames, int dataOffset) 
    {
        this.sndData = sndData;
        this.numFrames = numFrames;
        this.dataOffset = dataOffset;
    }

    public static void setupAIFFHeader(OpenFile file, 
				       int numChannels, float sampleRate, int sampleSize, 
				       int compressionType, long numFrames, long dataOffset) throws SoundException 
    {
        // numFrames and dataOffset are cast from long to int, so values beyond the int range lose
        // their high bits; sampleRate goes through QTUtils.X2UFix before the call.
        SoundException.checkError(SetupAIFFHeader((short) QTObject.ID(file),
                                                  (short) numChannels, QTUtils.X2UFix(sampleRate),
                                                  (short) sampleSize, compressionType, (int) numFrames, (int) dataOffset));
    }

    private native static short SetupAIFFHeader(short fRefNum, short nChannels, int sampleRate, 
                                                short sampleSize, int compressionType, 
                                                int numFrames, int dataOffset);

    public static SndInfo parseAIFFHeader(OpenFile file) throws SoundException 
    {
        int[] numFrames = new int[1];
        int[] dataOffset = new int[1];
        // The native call fills this object's byte array directly, along with the two one-element
        // out arrays.
        SoundComponentData header = new SoundComponentData();
        SoundException.checkError(ParseAIFFHeader((short) QTObject.ID(file), header.getBytes(), numFrames, dataOffset));
        return new SndInfo(header, numFrames[0], dataOffset[0]);
    }

    private native static short ParseAIFFHeader(short fileRef, byte[] header, int[] numFrames, int[] dataOffset);

    //
    // JDirect Hooks
    //

    private static Object linkage;
    /**
     * Links the native methods once, at class load, under doPrivileged.
     */
    static 
    {
	class PrivelegedAction 
	{
	    void establish() 
	    {
		linkage = AccessController.doPrivileged(new PrivilegedAction() 
		{
		    public Object run() 
		    {
			return QTNative.linkNativeMethods(sndInfoClass == null ? 
							  (sndInfoClass = classForName("quicktime.sound.SndInfo")) : sndInfoClass);
		    }
		});
	    }
	}
	new PrivelegedAction().establish();
    }
    
    static Class sndInfoClass;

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
