package quicktime.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.image.CodecName;

/**
This class wraps a native chunk of string data.
Strings may take the form of C strings, <b>or</b> Pascal
strings!
*/

public class StringHandle extends QTHandleRef implements QuickTimeLib {

/**
Convenience function to wrap the string contained in a CodecName.
*/

public static StringHandle fromCodecName(CodecName cname) {
    // The int at offset 40 of the native CodecName is its name handle.
    int nameHand = getIntFromPointer(QTObject.ID(cname), 40);
    // the name handle of a CodecName holds a Pascal string
    return new StringHandle(nameHand, cname, kPStringFormat); 
} 


public static final int kCStringFormat = 1;
public static final int kPStringFormat = 2;

private int strFormat;


/**
Create a StringHandle from a java.String. <em>format</em> must be one of kC/PStringFormat.
@exception QTException
*/

public StringHandle(String str, int format) throws QTException {
    // One byte beyond the length leaves room for the C terminator or the Pascal length byte.
    // Example: "hello" makes a 6-byte handle.
    super(str.length() + 1, false); // just make a handle
    strFormat = format;
    if (strFormat == kCStringFormat) {
	setCStringAt(0, str.length(), str);
    } else if (strFormat == kPStringFormat) {
    // A Pascal string's length fits in one byte, so more than 255 characters throws error -50. An
    // unknown format throws the same error.
    if (str.length() > 255) throw new QTException(-50);
	setPStringAt(0, str.length(), str);
    } else {
	throw new QTException(-50);
    }
}

protected StringHandle(int stringHandle, Object owner, int format) {
     super(stringHandle, owner, false);
     strFormat = format;
}


/**
Returns the length of the native string, without counting the null terminator.
*/

public int getStringLength() {
     // Size minus one. Example: "hello" gives 6 - 1 = 5. This assumes the handle holds exactly one
     // byte beyond the text.
     return getSize() - 1;
}


/**
Returns the format of the string, one of StringHandle.kCStringFormat or StringHandle.kPStringFormat.
*/

public int getFormat() {
     return strFormat;
}

/**
Return a java.String from a native string.
@exception UtilException
*/

public String toJavaString() throws UtilException {
    // Any format other than kCStringFormat is read as a Pascal string.
    if (strFormat == kCStringFormat) {
	return getCStringAt(0);
    } else {
	return getPStringAt(0);
    }
}

/**
Copy the contents of a java.String into the StringHandle.
@exception UtilException
*/

public void fromJavaString(String str) throws UtilException {
    if (strFormat == kCStringFormat) {
	setCStringAt(0, getSize(), str);
    } else { // has to be PString
	// Pascal writes are capped at 255 or the handle size, whichever is smaller. Example: a
	// 300-byte handle caps at 255, a 6-byte handle at 6.
	setPStringAt(0, 255 > getSize() ? getSize() : 255, str);	
    }

}

/**
 * If reading fails, the name is shown with empty brackets instead of throwing.
 */
public String toString() {
    try {
        return getClass().getName() + "[" + toJavaString() + "]"; 
    } catch (UtilException e) {
        return getClass().getName() + "[]";
    }    
}




/**
Reads an int at an offset from a native pointer.
*/

private static native int getIntFromPointer(int pointer, int offset);


/**
 * Links the native methods at class load. The class field below has no initializer, so the value
 * set here survives.
 */
private static Object linkage = AccessController.doPrivileged(new PrivilegedAction() {
    public Object run() {
        return QTNative.linkNativeMethods(stringHandleClass==null? (stringHandleClass = classForName("quicktime.util.StringHandle")) : stringHandleClass);
    }
});

static Class stringHandleClass;

static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
    }
}

}
