/*
 * Carries the finished operation as the event source, with a status string and a result object
 * fixed at construction.
 */
package javax.commerce.beans;

import java.util.EventObject;

/**
 * The end of an operation's part of a transaction: the operation, its status and its result.
 */
public class TransactedEvent extends EventObject
{
	private final String status;
	private final Object result;

	public TransactedEvent(Object source, String status, Object result)
	{
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		this.status = status;
		this.result = result;
	}

	public String getStatus()
	{
		return status;
	}

	public Object getResult()
	{
		return result;
	}
}
