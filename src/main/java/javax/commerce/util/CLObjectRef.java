package javax.commerce.util;

import sun.misc.Ref;

/**
* A Reference object to a generic object residing in a specific class
* loader.  To reconstitute the object, this obeys the obvious protocol
* of fetching the correct class loader and creating the an object
* from the runtime description.
*
*/
public abstract class CLObjectRef extends Ref
{
	private ClassLoader classLoader;
	private String className;
	private int reloadCount;
	public CLObjectRef(Class c)
	{
		classLoader = c.getClassLoader();
		className = c.getName();
	}
	public int getReloadCount()
	{
		return reloadCount;
	}
	public abstract void initObject(Object newInstance) throws Exception;
	/**
	* Reconstitute the object.
	*/
	public Object reconstitute()
	{
		Object instance = null;
		try
		{
			// Requires a public no-argument constructor. Any failure, including one thrown by
			// initObject, returns null and leaves reloadCount unchanged.
			Class refclass = reconstituteClass();
			instance = refclass.newInstance();
			initObject(instance);
			reloadCount++;
			return instance;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if((null != instance) && Debug.resources)
			{
				Debug.res("Reconstituting Object "
					    + className
					    + " for the "
					    + reloadCount
					    + " time.");
				// Past the first reload, a stack trace shows who caused the extra reload.
				if(reloadCount > 1)
				{
					new Exception(className).printStackTrace();
				}
			}
		}
	}
	private Class reconstituteClass() throws ClassNotFoundException
	{
		Class refclass = null;
		// A null loader means the class came from the bootstrap loader, so Class.forName is used
		// instead.
		if(classLoader != null)
		{
			refclass = classLoader.loadClass(className);
		}
		else
		{
			refclass = Class.forName(className);
		}
		return refclass;
	}
	public Class getRefClass() throws ClassNotFoundException
	{
		// If the object is still held, its class comes from the object itself. Otherwise the class
		// is loaded by name, and no instance is created.
		Object held = check();
		if(null != held)
		{
			return held.getClass();
		}
		try
		{
			return reconstituteClass();
		}
		catch(Exception e)
		{
			// Reports failure by returning null, even though the method declares
			// ClassNotFoundException.
			e.printStackTrace();
			return null;
		}
	}
}
