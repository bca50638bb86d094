/*
 * Stores a message's name and value strings in first-put order and hands them out either as an
 * Enumeration of two-element arrays or as name=value lines.
 */
package javax.commerce.base;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A commerce message: named string values, kept in the order they were first put.
 */
public class JCM
{
	/**
	 * A LinkedHashMap keeps first-put order; putting a name again changes its value but not its
	 * place.
	 */
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Sets the value of a name, replacing an earlier value of the same name.
	 */
	public void put(String name, String value)
	{
		values.put(name, value);
	}

	/**
	 * Returns the entries in order, each a {@code String[] {name, value}}.
	 */
	public Enumeration elements()
	{
		// The pairs are copied into a new Vector, so the enumeration does not see later puts.
		Vector<String[]> pairs = new Vector<String[]>();
		for (Map.Entry<String, String> e : values.entrySet())
			pairs.addElement(new String[] { e.getKey(), e.getValue() });
		return pairs.elements();
	}

	/**
	 * One "name=value" line per entry.
	 */
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : values.entrySet())
			text.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return text.toString();
	}
}
