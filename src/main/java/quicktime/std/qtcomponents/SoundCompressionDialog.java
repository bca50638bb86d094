package quicktime.std.qtcomponents;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;
import quicktime.util.QTUtils;

/**
 * 
 * The <code>SoundCompressionDialog</code> class allows you to 
 * get and set various information about a sound such as sample rate, sample size, 
 * and channel count.
 * 
 * @see CompressionDialog
 */
public final class SoundCompressionDialog extends CompressionDialog implements QuickTimeLib {
    private static Object linkage;

    static {
        class PrivelegedAction {
            void establish() {
                linkage = AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return QTNative.linkNativeMethods(cachedClass == null 
                                                          ? (cachedClass = classForName("quicktime.std.qtcomponents.SoundCompressionDialog"))
                                                          : cachedClass);
                    }
                });
            }
        }
        new PrivelegedAction().establish();
    }

    /**
    * Create a new <code>SoundCompressionDialog</code> object.
    */
    public SoundCompressionDialog() throws QTException {
        // The four characters are packed big-endian into an int: 0x73, 0x6F, 0x75, 0x6E gives
        // 0x736F756E = 1936684398.
        super (1936684398); // 'soun'
    }

    private static native int SCGetInfo(int id, int selector, int[] param);
    private static native int SCSetInfo(int id, int selector, int param);
    private static native int SCSetInfo(int id, int selector, int[] param);
    private static native int SCGetInfo(int id, int selector, short[] param);
    private static native int SCSetInfo(int id, int selector, short[] param);
    private static native int SCGetInfo(int id, int selector, byte[] param);
    private static native int SCSetInfo(int id, int selector, byte[] param);
    private static native void copyArrayToPointer(int[] src, int srcOffset, int dest, int destOffset, int size);
    private static native void DisposeHandle(int h);
    private static native int NewHandle(int size);
    private static native int GetHandleSize(int h);
    private static native void copyPointerToArray(int src, int srcOffset, int[] dest, int destOffset, int size);
    private static native int getIntFromPointer(int src, int srcOffset);

    
    /**
    * Returns a sample rate value corresponding to the 
    * current selection in the compression dialog box.
    *
    * @return The current sample rate for compression.
    * @throws StdQTException An error has occured.
    * @see #setInfoSampleRate
    */
    public float getInfoSampleRate() throws StdQTException {
        int[] val = {0};
        // The rate crosses the native boundary as a 32-bit unsigned fixed-point int and is
        // converted with UFix2X here and with X2UFix in the setter.
        StdQTException.checkError(SCGetInfo(_ID(), 1936945780, val)); // 'ssrt'
        return QTUtils.UFix2X(val[0]);
    }    
    
    /**
    * Sets the default sample rate for sound compression
    * operations.
    *
    * @param rate A <code>float</code> variable containing the desired
    * default sample rate.
    * @throws StdQTException An error has occured.
    * @see #getInfoSampleRate        
    */
    public void setInfoSampleRate(float rate) throws StdQTException {
        int[] frate = { QTUtils.X2UFix(rate) };
        StdQTException.checkError(SCSetInfo(_ID(), 1936945780, frate)); // 'ssrt'
    }
    
    /**
    * Returns a sample size value corresponding to the
    * current selection in the compression dialog box.
    *
    * @return An <code>integer</code> variable containing the default sample
    * size to be used during a compression operation.
    * @throws StdQTException An error has occured.
    * @see #setInfoSampleSize        
    */
    public int getInfoSampleSize() throws StdQTException {
        // Sample size is a 16-bit value on the native side, so a short array is passed.
        short[] sampleSize = { 0 };
        StdQTException.checkError(SCGetInfo(_ID(), 1936946035, sampleSize)); // 'ssss'
        return sampleSize[0];
    }
    
    /**
    * Sets the default sample size for sound compression
    * operations.
    *
    * @param size An integer variable containing the desired default sample size.
    * @throws StdQTException An error has occured.
    * @see #getInfoSampleSize        
    */
    public void setInfoSampleSize(int size) throws StdQTException {
        // The cast keeps only the low 16 bits, so out-of-range sizes wrap; for example 65536
        // becomes 0.
        short[] sampleSize = { (short)size };
        StdQTException.checkError(SCSetInfo(_ID(), 1936946035, sampleSize)); // 'ssss'
    }
    
    /**
    * Returns a channel count value corresponding to the current  
    * selection in the compression dialog box.
    *
    * @return The current client channel count.
    * @throws StdQTException An error has occured.
    * @see #setInfoChannelCount        
    */
    public int getInfoChannelCount() throws StdQTException {
        short[] channelCount = { 0 };
        StdQTException.checkError(SCGetInfo(_ID(), 1936941923, channelCount)); // 'sscc'
        return channelCount[0];
    }

    /**
    * Set the desired channel count for sound compression 
    * operations.
    *
    * @param count An integer variable containing the desired default 
    * channel count.  
    * @throws StdQTException An error has occured.
    * @see #getInfoChannelCount        
    */
    public void setInfoChannelCount(int count) throws StdQTException {
        // Channel count is also 16-bit, and the cast wraps in the same way; for example 65538
        // becomes 2.
        short[] channelCount = { (short)count };
        StdQTException.checkError(SCSetInfo(_ID(), 1936941923, channelCount)); // 'sscc'
    }
    
    /**
    * Sets the default compression type for sound compression
    * operations.
    *
    * @param type An integer variable containing the desired compression type.
    * @throws StdQTException An error has occured.
    * @see #getInfoCompression
    */
    public void setInfoCompression(int type) throws StdQTException {
        // The compression type is a full 32-bit type code, so an int array is used.
        int[] val = { type };
        StdQTException.checkError(SCSetInfo(_ID(), 1936941940, val)); // 'ssct'
    }
    
    /**
    * Returns the compression type corresponding to the current selection
    * in the compression dialog box.
    *
    * @return The current compression type for sound media. 
    * @throws StdQTException An error has occured.
    * @see #setInfoCompression        
    */
    public int getInfoCompression() throws StdQTException {
        int[] val = { 0  };
        StdQTException.checkError(SCGetInfo(_ID(), 1936941940, val)); // 'ssct'
        return val[0];
    }

    /**
    * Sets the list of compression types shown in the compression dialog box.
    * Passing <code>null</code> clears the list.
    *
    * @param list An array of compression type codecs you want to show
    * @throws StdQTException An error has occured.
    * @see #getInfoCompressionList        
    */
    public void setInfoCompressionList(int[] list) throws StdQTException{
        int err = 0;
        if (list == null) {
            // A null parameter clears the list.
            err = SCSetInfo(_ID(), 1668577644, (int[])null); // 'ctyl'
            StdQTException.checkError(err);       
        } else {
            // The handle holds 4 bytes per type code; 3 types need 12 bytes. An empty array gives
            // a zero-size handle.
            int handle = NewHandle(list.length * 4);
            // The ints are copied into the memory block the handle points to, not into the handle
            // itself.
            copyArrayToPointer(list, 0, getIntFromPointer(handle, 0), 0, list.length * 4);
            err = SCSetInfo(_ID(), 1668577644, new int[] { handle }); // 'ctyl'
            // The handle is disposed before the error check, so it is freed even when the set
            // fails.
            DisposeHandle(handle);
            StdQTException.checkError(err);       
        }
    }
    
    /**
    * Returns the list of compression types shown in the compression dialog box.
    *
    * @return The current compression type list, or <code>null</code> if it is empty.
    * @throws StdQTException An error has occured.
    * @see #setInfoCompressionList        
    */
    public int[] getInfoCompressionList() throws StdQTException {
        int[] list = null;
        // The list length is unknown in advance, so the handle size is read after the call.
        int handle = NewHandle(4);
        int[] handleParam = {handle};
        int err = SCGetInfo(_ID(), 1668577644, handleParam); // 'ctyl'
        int size = GetHandleSize(handle);
        // Fewer than 4 bytes means there are no entries, and the method returns null. For example,
        // 12 bytes gives 3 type codes.
        if (size > 3) {
            list = new int[size/4];
            copyPointerToArray(getIntFromPointer(handle,0), 0, list, 0, size);
        }
        // The handle is freed before the error is checked, so a failed get does not leak it.
        DisposeHandle(handle);
        StdQTException.checkError(err);
        return list;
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
