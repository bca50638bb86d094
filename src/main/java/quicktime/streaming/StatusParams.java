/*
 * Reads a 20-byte native status block as four fields: a status int at offset 0, a C-string pointer
 * at 4, a detailed status int at 8 and another C-string pointer at 12. The int accessors read the
 * block directly. The string accessors fetch the stored pointer and pass it to
 * getStringFromPointer, which copies the zero-terminated bytes into a Java String. The static
 * initializer links the native byte helpers before any accessor can run.
 */
package quicktime.streaming;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;

public class StatusParams extends QTPointerRef implements PrimitivesLib {
    private static Object linkage;
    
    public static final int kNativeSize = 20;    

    static {
		class PrivelegedAction {
			void establish() {
				linkage = AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						return QTNative.linkNativeMethods(StatusParams.class);
					}
				});
			}
		}
		new PrivelegedAction().establish();
	}

    StatusParams(int pointer, Object owner) {
        super(pointer, kNativeSize, owner);
    }

    public int getStatus(){
        return getIntAt(0);   
    }


    public String getStatusString(){
        int pointer = getIntAt(4);
        return getStringFromPointer(pointer);
    }


    public int getDetailedStatus(){
        return getIntAt(8);   
    }


    public String getDetailedStatusString(){
        int pointer = getIntAt(12);
        return getStringFromPointer(pointer);
    }


    private String getStringFromPointer(int pointer){
        String cName = "";
        
        // A zero pointer gives the empty string without touching native memory.
        if (pointer != 0){
            //Find the length of the null terminated string
            int size = 0;
            // The loop body is empty, so size ends as the count of bytes before the first zero.
            // For example, "ab\0" gives 2, and the terminator is not copied.
            for (int i = 0; getByteFromPointer(pointer,i++) != 0; size++);
        
            byte[] temp = new byte[size];
            copyPointerToArray(pointer, 0, temp, 0, size);
            cName = QTUtils.CString2String(temp,0);
        }
        return cName;   
    }


    private static native byte getByteFromPointer(int pointer, int offset);
    
    private static native void copyPointerToArray(int source, int srcOffset, byte[] dest, int destOffset, int size);



}
