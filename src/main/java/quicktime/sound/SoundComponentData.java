/*
 * Keeps a 28-byte native-order description of a sound buffer in a byte array, with typed getters
 * and setters at fixed offsets: flags at 0, format at 4, channel count at 8, sample size at 10,
 * fixed-point sample rate at 12, sample count at 16 and a buffer ID at 20. setBuffer checks a
 * buffer's size before storing its ID. Java serialization writes every field in big-endian order
 * and reads it back into native order, with the buffer ID written as zero.
 */
package quicktime.sound;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;
import quicktime.util.QTPointer;
import quicktime.util.QTUtils;

/**
 * Sound buffer description.
 */

public final class SoundComponentData extends QTByteObject implements PrimitivesLib 
{ 
    public SoundComponentData() 
    {
        super(kNativeSize);
    }

    public final int getFlags() 
    {
        return getIntAt(0);
    }

    public final void setFlags(int newFlags) 
    {
        setIntAt(0, newFlags);
    }

    public final int getFormat() 
    {
        return getIntAt(4);
    }

    public final void setFormat(int newFormat) 
    {
        setIntAt(4, newFormat);
    }

    public final int getNumChannels() 
    {
        // The short is sign-extended, so stored values above 32767 read back as negative.
        return getShortAt(8);
    }

    public final void setNumChannels(int newNumChannels) 
    {
        setShortAt(8, (short) newNumChannels);
    }

    public final int getSampleSize() 
    {
        return getShortAt(10);
    }

    public final void setSampleSize(int newSampleSize) 
    {
        setShortAt(10, (short) newSampleSize);
    }

    public final float getSampleRate() 
    {
        // The int at offset 12 is a fixed-point value converted to float by QTUtils.UFix2X;
        // setSampleRate converts back with X2UFix.
        return QTUtils.UFix2X(getIntAt(12));
    }

    public final void setSampleRate(float newSampleRate) 
    {
        setIntAt(12, QTUtils.X2UFix(newSampleRate));
    }

    public final int getSampleCount() 
    {
        return getIntAt(16);
    }

    public final void setSampleCount(int newSampleCount) 
    {
        setIntAt(16, newSampleCount);
    }

    /**
     * Holds a reference to the last buffer passed to setBuffer; getBuffer does not read it.
     */
    private QTPointer buff;
    public final QTPointer getBuffer() 
    {
	return QTPointer.fromSCData(this);
    }
    public final void setBuffer(QTPointer b) throws SoundException 
    {
        // The bytes needed are sampleSize / 8 * sampleCount in integer math, for example 16-bit
        // samples and 100 samples need 200 bytes; a smaller buffer gets SoundException(-50) and
        // nothing is stored.
        if (b.getSize() < getSampleSize() / 8 * getSampleCount())
            throw new SoundException(-50);
        setIntAt(20, QTObject.ID(b));
        buff = b;
    }
    
    public String toString() 
    {
        // The format int is rendered with QTUtils.fromOSType.
        return "" + getClass().getName() + "[" + 
            "flags=" + getFlags() + ",format=" + 
            QTUtils.fromOSType(getFormat()) + ",numChannels=" + 
            getNumChannels() + ",sampleSize=" + 
            getSampleSize() + ",sampleRate=" + 
            getSampleRate() + ",sampleCount=" + 
            getSampleCount() + "]";
    }

    //
    // Java Serialization Hooks
    //

    private void readObject(ObjectInputStream ois) throws IOException 
    {
	// Replaces the inherited byte array with a fresh 28-byte one before reading, since readFully
	// needs exactly kNativeSize bytes in the stream.
	bytes = new byte[kNativeSize];
	ois.readFully(bytes);
        // Fields are swapped by width: ints at 0 and 4, shorts at 8 and 10, then ints at 12
        // through 24, matching the layout the accessors use.
        for (int i = 0; i < 8; i += 4)
            setIntInArray(bytes, i, EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, i)));
        for (int i = 8; i < 12; i += 2)
            setShortInArray(bytes, i, EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, i)));
        for (int i = 12; i < kNativeSize; i += 4)
            setIntInArray(bytes, i, EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, i)));
    }

    private void writeObject(ObjectOutputStream oos) throws IOException 
    {
        byte[] buf = new byte[kNativeSize];
        for (int i = 0; i < 8; i += 4)
            setIntInArray(buf, i, EndianOrder.flipNativeToBigEndian32(getIntFromArray(getBytes(), i)));
        for (int i = 8; i < 12; i += 2)
            setShortInArray(buf, i, EndianOrder.flipNativeToBigEndian16(getShortFromArray(getBytes(), i)));
        for (int i = 12; i < kNativeSize; i += 4)
            setIntInArray(buf, i, EndianOrder.flipNativeToBigEndian32(getIntFromArray(getBytes(), i)));
	// the buffer pointer is not serialized
	setIntInArray(buf, 20, 0);
	// Writes exactly kNativeSize bytes, which readObject reads back with readFully.
	oos.write(buf);
    }

    //
    // JDirect Hooks
    //

    public static final int kNativeSize = 28;

    private native static short getShortFromArray(byte[] array, int index);
    private native static int getIntFromArray(byte[] array, int index);
    private native static void setShortInArray(byte[] array, int index, short value);
    private native static void setIntInArray(byte[] array, int index, int value);

    private static Object linkage;
    /**
     * Links the four native array helpers at class load under doPrivileged.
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
			    return QTNative.linkNativeMethods(soundComponentDataClass == null ? 
							      (soundComponentDataClass = classForName("quicktime.sound.SoundComponentData")) : soundComponentDataClass);
			}
		    });
	    }
	}
	new PrivelegedAction().establish();
    }
    
    // for serialization
    private static final long serialVersionUID = -7514870412490785051L;

    static Class soundComponentDataClass;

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
