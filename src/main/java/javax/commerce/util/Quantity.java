package javax.commerce.util;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *	A bean class which represents an amount of something (volume, length,
 *	any non-monetary attribute), along with a units string which identifies
 *	it.
 *	<p>
 *	A Quantity can be added to or subtratcted from another, as long as their
 *	units strings match.  The double value of the Quantity may be either
 *	positive or negative.	A simple binary operations, such as multiplication
 *	and division, is defined between a quantity and a scalar.
 *	There is also a factory method to build a Quantity from a string
 *	holding a double and a unit string.
 */

public class Quantity implements Cloneable, Serializable {

	// The quantity value.
	private double	rate;

	// String defining the units of the amount.
	private String	units;

	/**
	 * Expects "<number> <units>" split by whitespace; "2.5 kg" gives 2.5 with units "kg". Tokens
	 * past the second are ignored. A missing unit or a non-numeric amount surfaces as an Error,
	 * not an exception.
	 */
	public static Quantity Make (String q) {

		/* separate the units from the amount. */
		String	amount, unit;

		StringTokenizer	tokenizer = new StringTokenizer(q);

		try {
			amount = tokenizer.nextToken();
			unit = tokenizer.nextToken();
			return (new Quantity (((Double.valueOf (amount)).doubleValue ()), unit));
		} catch (Exception e) {
			throw (new Error ("Quantity not xxx uuu " + q));
		}
	}

	/* Constructor method. */
	public Quantity (double q, String units) {
		this.rate = q;
		this.units = units;
	}

	/**
	 * Quantity addition method.  Returns a quantity equal to the sum of itself
	 * and another, or null if the units strings didn't match.
	 * @param a quantity to add to self
	 * @return quantity equal to sum of two quantities
	 */
	public Quantity plus (Quantity q) {
		// Units are compared case-sensitively. A mismatch returns null instead of throwing, so
		// callers must check the result.
		if (getUnits().equals(q.getUnits())) {
			return (new Quantity (getValue() + q.getValue(), getUnits()));
		} else {
			return null;
		}
	}

	/** Quantity subtraction method.  Returns a quantity equal to the
	 * difference between itself and another, or null if the units strings
	 * didn't match.
	 * @param a quantity difference of two quantities of the same type
	 * @return quantity equal to the difference of input and this Quantity
	 */
	public Quantity	minus (Quantity q) {
		// Returns this minus q; same null result on mismatched units.
		if (getUnits().equals(q.getUnits())) {
			return (new Quantity (getValue() - q.getValue(), getUnits()));
		} else {
			return null;
		}
	}

	/** Quantity multiplication method.  Returns a quantity equal to the
	 * quantity of itself multiplied by a scalar.
	 * @param a double to multiply by
	 * @return quantity equal to the product of this quantity and a scalar
	 */
	public Quantity	times (double factor) {
		return (new Quantity (getValue() * factor, getUnits()));
	}

	/** Quantity division method.  Returns a quantity equal to the
	 * quantity of itself divided by a scalar.
	 * @param a double to divide by
	 * @return quantity equal to the division of this quantity and a scalar
	 */
	public Quantity	dividedBy (double factor) {
		// A zero factor gives infinity or NaN under double arithmetic rather than an exception.
		return (new Quantity (getValue() / factor, getUnits()));
	}

	/**
	 * Returns the value followed by the units string.
	 * @return a string representing the Quantity
	 */
	public String toString () {
		// This "value units" form parses back through Make, which QuantityEditor relies on.
		return (Double.toString(rate) + " " + units);
	}

	/** Gets the double value associated with the Quantity. */
	public double getValue() {
		return this.rate;
	}

	/** Gets the String defining Units of the Quantity. */
	public String getUnits() {
		return this.units;
	}

	/** Method to make a copy of self. */
	public Object clone() {
		// The copy shares the units String, which is immutable.
		return (new Quantity (getValue(), getUnits()));
	}

} //class Quantity
