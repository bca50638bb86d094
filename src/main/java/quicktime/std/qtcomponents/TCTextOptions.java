package quicktime.std.qtcomponents;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDColor;
import quicktime.util.EndianOrder;
import quicktime.util.QTByteObject;

/**
 * This class contains text options for the
 * TextCodec component's compression dialog box.
 */
public final class TCTextOptions extends QTByteObject implements PrimitivesLib {

    private static Object linkage;

    static {
        class PrivelegedAction {
            void establish() {
                linkage = AccessController.doPrivileged(new PrivilegedAction() {
                    public Object run() {
                        return QTNative.linkNativeMethods(cachedClass == null 
                                                          ? (cachedClass = classForName("quicktime.std.qtcomponents.TCTextOptions"))
                                                          : cachedClass);
                    }
                });
            }
        }
        new PrivelegedAction().establish();
    }
    /**
     * The layout is: font short at 0, face short at 2, size short at 4, foreground color in the 6
     * bytes at 8, background color in the 6 bytes at 14. Bytes 6 and 7 have no accessor.
     */
    private static final int kNativeSize = 20;
    static final long serialVersionUID = -7109590438601877043L;

    private static native void setShortInArray(byte[] dest, int pos, short val);
    private static native short getShortFromArray(byte[] src, int pos);
    
    /**
    * Create a <code>TCTextOptions</code> object.
    */
    public TCTextOptions() {
        super(kNativeSize);
    }
    /**
     * The whole record is swapped as ten 16-bit values, so every field, including each color
     * component, must stay 16 bits wide for this to hold.
     */
    private void readObject(ObjectInputStream buf) throws IOException {
       bytes = new byte[kNativeSize];
       buf.readFully(getBytes());
       short val = 0;
    	/* swap on pc */
    	for (int i = 0; i < kNativeSize; i+=2) {
    		val = getShortFromArray(getBytes(), i); 
    		val = EndianOrder.flipBigEndianToNative16(val);
    		setShortInArray(getBytes(), i, val);
    	}
    }

    /**
     * Swapping into a copy keeps this object's bytes in native order after writing.
     */
    private void writeObject(ObjectOutputStream buf) throws IOException {
    	byte[] bits = new byte[kNativeSize];
    	short val = 0;
    	/* swap on pc */
    	for (int i = 0; i < kNativeSize; i+=2) {
    		val = getShortFromArray(getBytes(), i); 
    		val = EndianOrder.flipNativeToBigEndian16(val);
    		setShortInArray(bits, i, val);
    	}
 	   buf.write(bits);
    }

    /**
    * Return the font ID of the selected font.
    * 
    * @return font ID of the text.
    */
    public int getTXFont() {
        return getShortAt(0);
    }
    
    /**
    * Set the font ID of the text.
    * 
    * @param textFont font ID.
    */
    public void setTXFont(int textFont) {
        // Font, face and size are stored as shorts, so the casts drop the high bits of larger
        // values.
        setShortAt(0, (short)textFont);
    }
    
    /**
    * Return the style attributes of the text.
    * 
    * @return text style attributes.
    */
    public int getTXFace() {
        return getShortAt(2);
    } 
 
    /**
    * Set the style attributes of the text.
    * @param textFace text style attributes.
    */
    public void setTXFace(int textFace) {
        setShortAt(2, (short)textFace);
    }
    
    /**
    * Return the point size of the text.
    * 
    * @return text size.
    */
    public int getTXSize() {
        return getShortAt(4);
    }
     
    /**
    * Set the point size of the text.
    * 
    * @param textSize text size.
    */
    public void setTXSize(int textSize) {
        setShortAt(4, (short)textSize);
    }
    
    /**
    * Return the foreground color of the text.
    * 
    * @return options foreground color.
    */
    public QDColor getForeColor() {
    	// The 6 color bytes are copied out, so the returned color does not share this record's
    	// array.
    	byte[] rgb = new byte[6];
    	System.arraycopy(getBytes(), 8, rgb, 0, 6);
        return QDColor.fromArray(rgb, 6);
    }
    
    
    /**
    * Set the foreground color of the text.
    * 
    * @param foreColor text foreground color.
    */
    public void setForeColor(QDColor foreColor) {
    	// The color array must hold at least 6 bytes or arraycopy throws. A null color throws
    	// NullPointerException.
    	byte rgb[] = foreColor.getRGBColor();
        System.arraycopy(rgb, 0, getBytes(), 8, 6);    	
    }
    
    /**
    * Return the background color of the text.
    *  
    * @return text background color.
    */
    public QDColor getBackColor() {
		byte[] rgb = new byte[6];
		System.arraycopy(getBytes(), 14, rgb, 0, 6);		
	    return QDColor.fromArray(rgb, 6);
    }
    
    /**
    * Sets the background color of the text.
    *  
    * @param backColor text background color.
    */
    public void setBackColor(QDColor backColor) {
    	byte rgb[] = backColor.getRGBColor();
		System.arraycopy(rgb, 0, getBytes(), 14, 6);    	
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
