package quicktime.std.qtcomponents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.std.image.CodecComponent;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

/**
 * SpatialSettings provides spatial compression settings parameters.
 *
 * @see ImageCompressionDialog
 */

public final class SpatialSettings extends QTByteObject implements PrimitivesLib {

    private static Object linkage;

    static {
        class PrivelegedAction {
            void establish() {
                linkage = AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return QTNative.linkNativeMethods(cachedClass == null 
                                                          ? (cachedClass = classForName("quicktime.std.qtcomponents.SpatialSettings"))
                                                          : cachedClass);
                    }
                });
            }
        }
        new PrivelegedAction().establish();
    }


/**
 * The size of a SpatialSettings object in the native world.
 */
    public static final int kNativeSize = 14;
    /**
     * The fixed serial version lets existing serialized streams still deserialize. Changing it
     * breaks them.
     */
    static final long serialVersionUID = -5046382978690696504L;

    private static native int getIntFromArray(byte[] b, int offset);
    private static native short getShortFromArray(byte[] b, int offset);
    private static native void setShortInArray(byte[] b, int offset, short val);
    private static native void setIntInArray(byte[] b, int offset, int val);

    /**
    * Create a <code>SpatialSettings</code> object.
    * Parameters defining which compressor component (and settings) to use for
    * spatial compression when recompressing video is described in
    * <code>SpatialSettings</code> object
    *
    * @param codecID An integer variable containing a value that identifies the desired codec.
    * @param codec The compressor component to use.
    * @param depth in bits per pixel (0 = any depth).
    * @param spatialQuality the desired spatial quality.
    *
    */
    public SpatialSettings(int codecID, CodecComponent codec, int depth, int spatialQuality) {
        // this() allocates the zeroed 14-byte record before the setters write into it. The layout
        // is: codec type int at 0, codec component id at 4, depth short at 8, quality int at 10.
        this();
        setCodecType(codecID);
        setCodec(codec);
        setDepth(depth);
        setSpatialQuality(spatialQuality);
    }
    
    SpatialSettings() {
        super(kNativeSize);
    }

/**
 * Creates an object from an existing native byte array.
 *
 */
    public SpatialSettings(byte[] bytes) {
        super(bytes);
    }


	/**
	 * The stream holds the fields in big-endian order. Codec type, depth and quality are swapped
	 * to native order in place. The 4 bytes at offset 4 are kept exactly as read.
	 */
	private void readObject(ObjectInputStream buf) throws IOException {
		bytes = new byte[kNativeSize];
            
        buf.readFully(bytes);

        int icodecID = EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, 0));
        setIntInArray(bytes, 0, icodecID);

        short depth = EndianOrder.flipBigEndianToNative16(getShortFromArray(bytes, 8));
        setShortInArray(bytes, 8, depth);

        int quality = EndianOrder.flipBigEndianToNative32(getIntFromArray(bytes, 10));
        setIntInArray(bytes, 10, quality);
    }

    /**
     * Writing into a separate array leaves this object's bytes in native order. Only the swapped
     * fields are copied into the stream record.
     */
    private void writeObject(ObjectOutputStream buf) throws IOException {
        byte[] temp = new byte[kNativeSize];

        int icodecID = getIntFromArray(getBytes(), 0);
        int fcodecID = EndianOrder.flipNativeToBigEndian32(icodecID);
        setIntInArray(temp, 0 ,fcodecID);

        short depth = getShortFromArray(getBytes(), 8);
        setShortInArray(temp, 8 ,EndianOrder.flipNativeToBigEndian16(depth));

        // Offset 10 is the spatial quality; the codec variables are reused to hold it.
        icodecID = getIntFromArray(getBytes(), 10);
        fcodecID = EndianOrder.flipNativeToBigEndian32(icodecID);
        setIntInArray(temp, 10 ,fcodecID);

        buf.write(temp);
    }

    /**
    *  Returns a codecID.
    *  @return codec type id.
    */  
    public int getCodecType() {
        return getIntAt(0);
    }

    /**
    * Sets codec type id.
    *
    * @param codecType new codec type id.
    */  
    public void setCodecType(int codecType) {
        setIntAt(0, codecType);
    }
    
    /**
    * Returns codec component used for the spatial compression.
    *
    * @return codecComponent
    */
    public CodecComponent getCodec() {
        // The component is rebuilt from the id stored at offset 4.
        return quicktime.std.image.CodecComponent.fromSpatialSettings(this);
    }
    
    /** 
    * Sets codec component used for the spatial compression.
    *
    * @param codec codec to use.
    */
    public void setCodec(CodecComponent codec) {
        // Only the component's native id is stored, not the Java object.
        setIntAt(4, QTObject.ID(codec));
    }
    
    /** 
    * Returns the compressed image depth.
    * Allows specification of the desired compressed depth for the recompressed image.
    *
    * @return The desired compressed image depth for the recompressed image,
    * in bits per pixel (0 = any depth).
    */
    public int getDepth() {
        return getShortAt(8);
    }
    
    /** 
    * Sets desired compressed image depth.
    * Allows specification of the desired compressed depth for the recompressed image.
    *
    * @param newDepth An <code>int</code> variable the desired compressed depth for the
    * recompressed image, in bits per pixel (0 = any depth).
    */
    public void setDepth(int newDepth) {
        // Depth is stored as a short, so values outside the 16-bit range wrap. 0 means any depth.
        setShortAt(8, (short)newDepth);
    }
    
    /** 
    * Returns spatial quality.
    *
    * @return spatial quality.
    */
    public int getSpatialQuality() {
        return getIntAt(10);
    }
    
    /** 
    * Set spatial quality.
    *
    * @param spatialQuality the desired spatial quality
    * for the recompressed image.
    */
    public void setSpatialQuality(int spatialQuality) {
        setIntAt(10, spatialQuality);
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
