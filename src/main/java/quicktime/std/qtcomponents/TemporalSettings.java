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
import quicktime.util.QTUtils;

/**
 * TemporalSettings provides temporal compression settings parameters.
 *
 * @see ImageCompressionDialog
 */

public final class TemporalSettings extends QTByteObject implements PrimitivesLib {
	
    private static Object linkage;

    static {
        class PrivelegedAction {
            void establish() {
                linkage = AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return QTNative.linkNativeMethods(cachedClass == null 
                                                          ? (cachedClass = classForName("quicktime.std.qtcomponents.TemporalSettings"))
                                                          : cachedClass);
                    }
                });
            }
        }
        new PrivelegedAction().establish();
    }

    /**
     * Native Storage size.
     */
    public static final int kNativeSize = 12;
    private static final long serialVersionUID = -5866822543021494879L;

    private static native int getIntFromArray(byte[] b, int offset);
    private static native void setIntInArray(byte[] b, int offset, int val);

    /**
    * 
    * Create a <code>TemporalSettings</code> object.
    * Parameters defining key-frame rate and temporal qualty when
    * recompressing video are described in a <code>TemporalSettings</code>.
    * @param temporalQuality An <code>int</code> variable containing the
    * desired temporal quality level for the recompressed video.
    * @param frameRate A <code>float</code> variable containing the desired 
    * frame rate for the recompressed image.
    * @param keyFrameRate An <code>int</code> variable containing the desired
    * key frame rate for the recompressed image.
    *
    */
    public TemporalSettings(int temporalQuality, float frameRate, int keyFrameRate) {
        this();
        setTemporalQuality(temporalQuality);
        setFrameRate(frameRate);
        setKeyFrameRate(keyFrameRate);
    }
    
    TemporalSettings() {
        super(kNativeSize);
    }
    
    /**
     * The accessors read up to offset 11, so the array needs kNativeSize bytes.
     */
    public TemporalSettings(byte[] bytes) {
        super(bytes);
    }
    
    /**
     * All three ints are swapped to native order. The frame rate is swapped as its raw fixed-point
     * int, before any float conversion.
     */
    private void readObject(ObjectInputStream buf) throws IOException {
        bytes = new byte[kNativeSize];
        
        buf.readFully(bytes);
        
        for (int i = 0; i < kNativeSize; i+=4) {
            int val = getIntFromArray(bytes, i); 
            val = EndianOrder.flipBigEndianToNative32(val);
            setIntInArray(bytes, i, val);
        }
    }
    
    /**
     * Swapping into a separate array leaves this object's bytes in native order.
     */
    private void writeObject(ObjectOutputStream buf) throws IOException {
        byte[] temp = new byte[kNativeSize];
        for (int i = 0; i < kNativeSize; i+=4) {
    		int val = getIntFromArray(getBytes(), i); 
    		val = EndianOrder.flipNativeToBigEndian32(val);
    		setIntInArray(temp, i, val);
        }
        buf.write(temp);
    }


    /**
    *  Returns the temporal quality level for compression.
    *  @return temporal quality level.
    */  
    public int getTemporalQuality() {
        return getIntAt(0);
    }

    /**
    * Sets the temporal quality level for compression.
    */
    public void setTemporalQuality(int newTemporalQuality) {
        setIntAt(0, newTemporalQuality);
    }
    
    /**
    * Returns  desired frame rate for the recompressed image.
    * 
    * @return desired frame rate for the recompressed image.
    */
    public float getFrameRate() {
        // The stored value is fixed-point, so a float passed to setFrameRate may come back
        // slightly rounded.
        return QTUtils.Fix2X(getIntAt(4));
    }

    /**
    * Sets the desired frame rate for the recompressed image.
    *
    * @param frameRate A <code>float</code> variable containing the desired 
    * frame rate for the recompressed image.
    */
    public void setFrameRate(float frameRate) {
        setIntAt(4, QTUtils.X2Fix(frameRate));
    }
    
    /**
    * Returns desired key-frame rate for the recompressed image.
    *
    * @return desired key-frame rate for the recompressed image.
    */
    public int getKeyFrameRate() {
        return getIntAt(8);
    }
    
    /**
    * Sets the desired key-frame rate for the recompressed image.
    *
    * @param keyFrameRate An <code>int</code> variable containing the desired key-frame rate.
    */
    public void setKeyFrameRate(int keyFrameRate) {
        setIntAt(8, keyFrameRate);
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
