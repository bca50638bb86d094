/*
 * Wraps a codec component id and offers one lookup, findCodec. It passes the wanted decompressor
 * type and the id of a current component to the native FindCodec. It then returns a new
 * Decompressor for the id that comes back, or null when that id is zero. The static block links
 * the native method before findCodec can run.
 */
package quicktime.std.image;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;

public final class Decompressor extends CodecComponent implements QuickTimeLib
{
	// INITIALIZATION

	private static Object linkage;

    private static Class decompressorClass;
    static {
        
        class PrivelegedAction 
        {
            void establish()
            { 
              // Links this class's native methods with privilege, caching the Class object in
              // decompressorClass.
              linkage = AccessController.doPrivileged
                (new PrivilegedAction(){
					public Object run() { 
						return QTNative.linkNativeMethods(decompressorClass == null ?
						(decompressorClass = classForName("quicktime.std.image.Decompressor"))  : decompressorClass);
			       }} );
            }
        }
        new PrivelegedAction().establish();
    }
    
    static Class classForName(String name)
    {
    	try {
        	return Class.forName(name);
    	} 
    	catch (ClassNotFoundException ex) 
			{
        		throw new NoClassDefFoundError(ex.getMessage ());
    		}
    }
    
    /**
     * Package-private constructor, so outside callers obtain instances through findCodec.
     */
    Decompressor(int id){
	super(id);
    }

  	public static Decompressor findCodec (int decompressorTypeToFind, CodecComponent currentDecompressor) throws StdQTException
  	{
	// One-element array that acts as the out-parameter for the found component id.
	int[] returnedDecompressor=new int[1];
	// The third argument is always passed as 0; the short status goes through
	// StdQTException.checkError before the out value is read.
	StdQTException.checkError(FindCodec (decompressorTypeToFind, QTObject.ID(currentDecompressor), 0/*must be zero*/, returnedDecompressor));
	// A zero id means no component was returned, so null is given instead of a wrapper.
	return returnedDecompressor[0]==0?null:new Decompressor(returnedDecompressor[0]);
  }

	private static native short FindCodec(int decompressorTypeToFind, int currentDecompressor, int mustBeZero, int returnedDecompressor[]);
}
