package quicktime.std.qtcomponents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

/**
 * The TimeCodeDef class contains format information for generating timecode data.
 *
 */

public final class TimeCodeDef extends QTByteObject implements PrimitivesLib, Cloneable {

    private static Object linkage;

    static {
        class PrivelegedAction {
            void establish() {
                linkage = AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return QTNative.linkNativeMethods(cachedClass == null 
                                                          ? (cachedClass = classForName("quicktime.std.qtcomponents.TimeCodeDef"))
                                                          : cachedClass);
                    }
                });
            }
        }
        new PrivelegedAction().establish();
    }

    /**
     * Native storage size
     */
    public static final int kNativeSize = 14;
    static final long serialVersionUID = -1950218889120312012L;
    private static native void setIntInArray(byte[] b, int offset, int val);
    private static native int getIntFromArray(byte[] b, int offset);
    private static native void copyPointerToArray(int src, int sourceoffset, byte[] dest, int destoffset, int sz);

    /**
     * ptr must address at least 14 readable bytes; they are copied as is, with no byte swap.
     */
    TimeCodeDef(int ptr) {
    	super(kNativeSize);
    	copyPointerToArray(ptr, 0, getBytes(), 0, kNativeSize);
    }
    
    /**
    * Creates a <code>TimeCodeDef</code> object.
    */
    public TimeCodeDef() {
        super(kNativeSize);
    }
    
    private TimeCodeDef (byte[] b) {
        super(b);
    }
    
    private void readObject(ObjectInputStream buf) throws IOException {
        bytes = new byte[kNativeSize];
        buf.readFully(getBytes());
        // The bound of 12 stops the loop at offsets 0, 4 and 8, so only the three ints are
        // swapped. The single byte at 12 needs no swap.
        for (int i = 0; i < kNativeSize - 2; i+=4) {
    		int val =  getIntFromArray(getBytes(), i); 
    		val = EndianOrder.flipBigEndianToNative32(val);
    		setIntInArray(getBytes(), i, val);
        }
    }
    
    private void writeObject(ObjectOutputStream buf) throws IOException {
        byte[] temp = new byte[kNativeSize];
        // The whole record is copied first, so the frames-per-second byte reaches the stream. The
        // ints are then overwritten with big-endian values.
        System.arraycopy(getBytes(), 0, temp, 0, kNativeSize);
        for (int i = 0; i < kNativeSize - 2; i+=4) {
    		int val =  getIntFromArray(getBytes(), i); 
    		val = EndianOrder.flipNativeToBigEndian32(val);
    		setIntInArray(temp, i, val);
        }
        buf.write(temp);
    }
    
    /**
    * Get the generation flags for time data.
    * Bit 1 indicates drop-frame timecode.
    *
    * @return flags generation flags for time data.
    */
    public int getFlags() {
        return getIntAt(0);
    }
    
    /**
    * Sets the generation flags for time data.
    *
    * @param flags generation flags for time data.
    */
    public void setFlags(int flags) {
        setIntAt(0, flags);
    }
    
    /**
    * Get the time scale of the timecode.
    *
    * @return time scale the timescale of the timecode.
    */
    public int getTimeScale() {
        return getIntAt(4);
    }

    /**
    * Sets the time scale of the timecode.
    *
    * @param timeScale the timescale of the timecode.
    */
    public void setTimeScale(int timeScale) {
        setIntAt(4, timeScale);
    }
    
    /**
    * Returns number of time-scale TimeValues each frame runs, as a signed long integer.
    *
    * @return frame duration. number of time-scale TimeValues each frame runs.
    */
    public int getFrameDuration() {
        return getIntAt(8);
    }
    
    /**
    * Sets number of time-scale TimeValues each frame runs, as a signed long integer.
    *
    * @param frameDuration number of time-scale TimeValues each frame runs.
    */
    public void setFrameDuration(int frameDuration) {
        setIntAt(8, frameDuration);    
    }
    
    /**
    * Returns the number of frames per second.
    *
    * @return frame count frames per second.
    */
    public int getFramesPerSecond() {
        return bytes[12] & 0xff;
    }
    
    /**
    * Sets the number of frames per second.
    *
    * @param frameCount frames per second.
    */
    public void setFramesPerSecond(int frameCount) {
        // Only the low 8 bits are kept.
        bytes[12] = (byte)frameCount;
    }
    
    public String toString() {
        // Drop-frame is tested with the mask 1 on the flags.
        return getClass().getName()+"[fps="+getFramesPerSecond()+"dropFrame="+((getFlags() & 1) == 1)+"]";
    }

    /**
    * Clones the <code>TimeCodeDef</code> object.
    * @return the new cloned copy.
    */
    public Object clone() {
        return new TimeCodeDef(bytes);
    }

    static Class cachedClass;
    
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }
    
}
