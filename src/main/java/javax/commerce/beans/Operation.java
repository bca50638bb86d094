/*
 * Declares the life of a commerce step: start fresh or from a saved checkpoint, cancel, and manage
 * the listeners told when it ends.
 */
package javax.commerce.beans;

import java.io.Serializable;

/**
 * A step of a commerce process. It tells its listeners when it is done.
 */
public interface Operation
{
	void begin();

	void beginAtCheckpoint(Serializable checkpoint);

	void cancel();

	void addTransactedListener(TransactedListener l);

	void removeTransactedListener(TransactedListener l);
}
