package javax.commerce.util;

import java.io.Serializable;

/**
 * Holds a shipping information string.
 */

public class ShippingData implements Cloneable, Serializable {

	private	String info;

	public ShippingData (String i) {
		this.info = i;
	}

	public String toString() {
		return (this.info);
	}

	public String getValue() {
		return this.info;
	}

	/* Return a perfect clone of self. */
	public Object clone() {
		// The copy shares the same immutable String.
		return (new ShippingData(this.getValue()));
	}

}
