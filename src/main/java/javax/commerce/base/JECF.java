/*
 * Looks up a framework setting by passing the key straight to System.getProperty, with no default
 * and no caching.
 */
package javax.commerce.base;

/**
 * Access to the commerce framework's settings. They are kept as system properties, so they can be
 * given on the command line, e.g. {@code -Djecf.debug=true}.
 */
public class JECF
{
	/**
	 * Returns the setting named key, or null when it is not set.
	 */
	public static String getJecfProperty(String key)
	{
		return System.getProperty(key);
	}
}
