package javax.commerce.util;

/**
 * Methods to simplify common threshold assertions in code.
 */
public class Assert {

	/**
	 * Test if an assertion is true, throwing an exception if it is false.
	 */
	public static void notFalse(boolean condition)
		throws IllegalArgumentException
	{
		// Unlike the assert statement, this check always runs and cannot be switched off; a false
		// condition becomes an IllegalArgumentException.
		if (!condition) throw new IllegalArgumentException("boolean expression false");
	}

	/**
	 * Test if an object is not null, throwing an exception if it is null.
	 */
	public static void notNull(Object o)
		throws IllegalArgumentException
	{
		if (o == null) throw new IllegalArgumentException("null argument");
	}

	/**
	 * Test if an assertion is true, throwing an exception if it is false.
	 * @param condition Expression to evaluate.
	 * @param message string message to use in exception if condition is false.
	 */
	public static void notFalse(boolean condition, String message)
		throws IllegalArgumentException
	{
		// The message is passed through as given, so a null message yields an exception with no
		// message.
		if (!condition) throw new IllegalArgumentException(message);
	}

	/**
	 * Test if an object is not null, throwing an exception if it is null.
	 * @param o Object reference to check.
	 * @param message string message to use in exception if o is null.
	 */
	public static void notNull(Object o, String message)
		throws IllegalArgumentException
	{
		// Same as notNull(Object), but the caller chooses the exception text.
		if (o == null) throw new IllegalArgumentException(message);
	}
}
