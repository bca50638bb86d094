/*
 * Stand-in for sun.misc.Ref, a class of old JDKs that JDK 17 lacks, written from its callers
 * (javax.commerce.util.CLObjectRef and SelfCleaningHashtable): a soft reference to a thing that
 * get() rebuilds through reconstitute() once the collector has cleared it. It loads from the class
 * path only when the module jdk.unsupported is left out (--limit-modules java.se).
 */
package sun.misc;

import java.lang.ref.SoftReference;

public abstract class Ref
{
	private SoftReference<Object> soft = new SoftReference<Object>(null);

	/**
	 * Makes the thing again, once it has been cleared.
	 */
	public abstract Object reconstitute();

	public synchronized Object get()
	{
		Object thing = check();
		if (thing == null) {
			thing = reconstitute();
			setThing(thing);
		}
		return thing;
	}

	/**
	 * The thing, or null once it has been cleared; never rebuilds it.
	 */
	public synchronized Object check()
	{
		return soft.get();
	}

	public synchronized void setThing(Object thing)
	{
		soft = new SoftReference<Object>(thing);
	}

	/**
	 * Clears the thing now.
	 */
	public synchronized void flush()
	{
		soft.clear();
	}
}
