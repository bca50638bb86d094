package javax.commerce.util;

import java.io.Serializable;

/**
 *	TaxRate, expressed as a much-better-than-percentage thing. 
 */

public class TaxRate implements Cloneable, Serializable {

	// The tax rate value.
	private double	rate;

	public static TaxRate Make (String rateString) {

		// Parses a plain number such as "0.0825"; bad text throws NumberFormatException.
		return (new TaxRate ((Double.valueOf (rateString)).doubleValue()));
	}

	/* Constructor method. */
	public TaxRate (double r) {
		this.rate = r;
	}

	/**
	 * Returns the rate as a string.
	 * @return a string representing the TaxRate
	 */
	public String toString () {
		return (Double.toString(rate));
	}

	/** Gets the double value of the TaxRate. */
	public double getValue() {
		return this.rate;
	}

	/** Method to make a copy of self. */
	public Object clone() {
		// Returns a new TaxRate holding the same double value.
		return (new TaxRate (getValue()));
	}

} //class TaxRate
