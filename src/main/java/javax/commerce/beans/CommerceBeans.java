/*
 * Creates one CommerceContext when the class loads and returns that same instance to every caller.
 */
package javax.commerce.beans;

/**
 * The place commerce beans find the context they run in.
 */
public class CommerceBeans
{
	private static final CommerceContext defaultContext = new CommerceContext();

	public static CommerceContext getDefaultContext()
	{
		return defaultContext;
	}
}
