package javax.commerce.util;

import java.io.Serializable;

/**
* Encapsulation construct for email addresses.
*
* Right now this is just a wrapper for a string.
*
*/
public class EmailAddress implements Cloneable, Serializable
{
	private String email;
	public EmailAddress(String s)
	{
		// No format check is made, and null is accepted. In that case toString and getValue both
		// return null.
		email = s;
	}
	public String toString()
	{
		return email;
	}
	public String getValue()
	{
		return email;
	}
	public Object clone()
	{
		// The copy shares the same String, which is immutable.
		return new EmailAddress(getValue());
	}
}
