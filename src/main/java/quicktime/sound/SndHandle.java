/*
 * Keeps a sound header and its sample bytes in one handle and moves samples around the offset
 * where the header ends. The header-building constructors let setupHeader write the header through
 * a native call, then set the handle size to the header size it returns. Later calls run
 * ParseSndHeader to get the data offset, then grow, shrink, copy into or point past the bytes
 * after it. The buf field, set by setSoundData and cleared by both append methods, is returned by
 * getSoundData ahead of any inline data.
 */
package quicktime.sound;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.jdirect.SoundLib;
import quicktime.util.QTHandle;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;

/** 
 * A class for manipulating raw sound samples, holding a sound header
 * followed by the sample data.
 */

public final class SndHandle extends QTHandle implements QuickTimeLib, SoundLib 
{
    /**
     * External sample buffer from setSoundData; while it is null, getSoundData points into the
     * inline bytes after the header.
     */
    private QTPointerRef buf;
    
    /** 
     * Create an empty sound handle.
     * @throws QTException 
     **/
    public SndHandle() throws QTException 
    {
        // Starts with 200 uncleared bytes and no header written.
        super(200, false);
    }
    
    /** 
     * Create a handle of the specified size. 
     * @throws QTException 
     **/
    public SndHandle(int initialSize, boolean clear) throws QTException 
    {
        super(initialSize, clear);
    }

    /** 
     * Create a handle with a well-formed sound header and a base note of 60.
     */
    public SndHandle(int numChannels,
		     float sampleRate,
		     int sampleSize,
		     int compressionType) throws QTException 
    {
	this(numChannels,sampleRate,sampleSize,
	     compressionType, 60);
    }

    /** 
     * Create a handle with a well-formed sound header.
     */
    public SndHandle(int numChannels,
		     float sampleRate,
		     int sampleSize,
		     int compressionType,
		     int baseNote) throws QTException 
    {
	// Writes a header for zero frames into the 100-byte handle, then sets the handle size to the
	// header length, so no sample bytes follow yet.
	super(100, false);
	int size = setupHeader(numChannels, sampleRate, sampleSize, compressionType,
			       baseNote, 0);
	setSize(size);
    }

    /**
     * Fill this SndHandle with a well formed sound header and return
     * the header size.
     */
    public int setupHeader(int numChannels, 
			   float sampleRate,
			   int sampleSize,
			   int compressionType, 
			   int baseNote, int nFrames) throws SoundException 
    {
        // One-element out array for the header length, read only after SoundException.checkError
        // passes the native return code.
        short[] offset = new short[1];
        SoundException.checkError(SetupSndHeader(_ID(),
						(short)numChannels,
						QTUtils.X2UFix(sampleRate),
						(short)sampleSize,
						compressionType, 
						(short)baseNote,
						nFrames,
						offset));
        return offset[0];
    }

    /**
     * Same as the six-argument form with a base note of 60.
     */
    public int setupHeader(int numChannels, 
			   float sampleRate,
			   int sampleSize,
			   int compressionType, 
			   int nFrames) throws SoundException 
    {
	return setupHeader(numChannels, sampleRate, sampleSize, compressionType, 60, nFrames);
    }

    private native static short SetupSndHeader(int sndHandle, short nChannels, int sampleRate, 
					       short sampleSize, int compressionType, 
					       short baseNote, int nFrames, short[] headerOffset);

    public final int getSoundHeaderOffset() throws SoundException 
    {
        int[] offset = new int[1];
        SoundException.checkError(GetSoundHeaderOffset(_ID(), offset));
        return offset[0];
    }

    private native static short GetSoundHeaderOffset(int snd, int[] offset);

    public QTPointerRef getSoundData() throws QTException 
    {
        // A buffer set by setSoundData is returned without parsing the header.
        if (buf != null )
            return buf;
        else
        {
            int[] numFrames = new int[1];
            int[] dataOffset = new int[1];
            SoundComponentData header = new SoundComponentData();
            SoundException.checkError(ParseSndHeader(_ID(), header.getBytes(), numFrames, dataOffset));
            // If the header fills the handle, for example offset 42 in a 42-byte handle, there are
            // no sample bytes.
            if (dataOffset[0] >= getSize())
                throw new QTException("No data in SoundHandle yet");
            // The handle is locked before a pointer into it is made; the pointer spans size minus
            // offset, for example 1042 - 42 = 1000 bytes.
            lock();
            return toQTPointer(dataOffset[0], getSize() - dataOffset[0]);
        }
    }
    
    /**
     * Replaces whatever follows the header with a copy of more; with null the handle is cut back
     * to the data offset, keeping the header.
     */
    public void appendSoundData(QTPointerRef more) throws QTException 
    {
        int[] numFrames = new int[1];
        int[] dataOffset = new int[1];
        SoundComponentData header = new SoundComponentData();
        SoundException.checkError(ParseSndHeader(_ID(), header.getBytes(), numFrames, dataOffset));
        if (more != null) 
        {
            // Growing first makes room: offset 42 and 500 bytes in more give 542 bytes, and
            // BlockMove copies the 500 bytes to the address lockAndDeref gives for offset 42.
            setSize(dataOffset[0] + more.getSize());
            BlockMove(QTObject.ID(more), lockAndDeref(dataOffset[0]), more.getSize());
        } else
            setSize(dataOffset[0]);
        buf = null;     // force getSoundData re-initialization
        // Zeroes the header slot that setSoundData fills with an external buffer's ID.
        setIntAt(getSoundHeaderOffset(), 0);
    }

    /**
     * Resizes the area after the header to howmuch bytes without copying anything in, for example
     * offset 42 and 1000 give 1042 bytes; buf and the header's buffer slot are cleared as in
     * appendSoundData.
     */
    public void appendSoundBuffer(int howmuch) throws QTException 
    {
        int[] numFrames = new int[1];
        int[] dataOffset = new int[1];
        SoundComponentData header = new SoundComponentData();
        SoundException.checkError(ParseSndHeader(_ID(), header.getBytes(), numFrames, dataOffset));
        setSize(dataOffset[0] + howmuch);
        buf = null;     // force getSoundData re-initialization
        setIntAt(getSoundHeaderOffset(), 0);
    }

    public void setSoundData(QTPointerRef buff) throws QTException 
    {
        // The buffer's ID goes into the header slot, then the handle is cut back to the data
        // offset, which drops any inline sample bytes.
        setIntAt(getSoundHeaderOffset(), QTObject.ID(buff));
        buf = buff;
        int[] numFrames = new int[1];
        int[] dataOffset = new int[1];
        SoundComponentData header = new SoundComponentData();
        SoundException.checkError(ParseSndHeader(_ID(), header.getBytes(), numFrames, dataOffset));
        setSize(dataOffset[0]);
    }

    public final SndInfo parseSndHeader() throws SoundException 
    {
        int[] numFrames = new int[1];
        int[] dataOffset = new int[1];
        SoundComponentData header = new SoundComponentData();
        SoundException.checkError(ParseSndHeader(_ID(), header.getBytes(), numFrames, dataOffset));
        return new SndInfo(header, numFrames[0], dataOffset[0]);
    }

    private native static void BlockMove(int src, int dst, int size);
    private native static short ParseSndHeader(int snd, byte[] header, int[] numFrames, int[] dataOffset);

    //
    // JDirect Hooks
    //

    private static Object linkage;
    /**
     * Links the native methods once at class load under doPrivileged, caching the Class object in
     * sndHandleClass.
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
			return QTNative.linkNativeMethods(sndHandleClass == null ? 
							  (sndHandleClass = classForName("quicktime.sound.SndHandle")) : sndHandleClass);
		    }
		});
	    }
	}
	new PrivelegedAction().establish();
    }
    
    static Class sndHandleClass;

    /**
     * Rethrows ClassNotFoundException as NoClassDefFoundError with the same message.
     */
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
