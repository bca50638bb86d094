package javax.commerce.util;

import java.io.Serializable;

/**
* Encapsulation construct for Invoice ID
*
* Contains basic information that locates an invoice for agents
* that use this to identify an invoice.
*
*/
public class InvoiceID implements Cloneable, Serializable
{
	private String id;
	public InvoiceID(String s)
	{
		// No format check is made, and null is accepted. In that case toString and getValue both
		// return null.
		id = s;
	}
	public String toString()
	{
		return id;
	}
	public String getValue()
	{
		return id;
	}
	public Object clone()
	{
		// The copy shares the same String, which is immutable.
		return new InvoiceID(getValue());
	}
}
