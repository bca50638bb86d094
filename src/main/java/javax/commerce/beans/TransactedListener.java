/*
 * Declares the one callback an operation makes when it finishes; BeanMulticaster chains several of
 * them.
 */
package javax.commerce.beans;

import java.util.EventListener;

/**
 * Told when an operation has finished its part of a transaction.
 */
public interface TransactedListener extends EventListener
{
	void transactionComplete(TransactedEvent e);
}
