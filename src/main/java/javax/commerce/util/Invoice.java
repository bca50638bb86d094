package javax.commerce.util;

import java.io.Serializable;

/**
* Abstract Invoice object modeling features needed by 
* operations that must deal with invoices independent of
* their implementation: the total and the summary.
*
*/
public abstract class Invoice implements Serializable
{
	/**
	* Get the summary of the invoice.
	*/
	public abstract String getSummary();
	/**
	* Get the total value of the invoice.
	*/
	public abstract Money getTotal();
}
