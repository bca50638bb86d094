package javax.commerce.util;

import java.io.Serializable;

/**
 *	Receipt of the transaction.
 */
public abstract class Receipt implements Serializable {

	/* Default constructor. */
	public Receipt () {
	}

} // class Receipt
