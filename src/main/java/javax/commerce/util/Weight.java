package javax.commerce.util;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 *	A bean class which represents an amount of weight,
 *	along with a units string which identifies
 *	it.
 *	<p>
 *	A Weight can be added to or subtratcted from another, as long as their
 *	units strings match.  The double value of the Weight may be either
 *	positive or negative.	A simple binary operations, such as multiplication
 *	and division, is defined between a Weight and a scalar.
 *	There is also a factory method to build a Weight from a string
 *	holding a double and a unit string.
 *
 */

public class Weight implements Cloneable, Serializable {

	// The double value of the weight.
	private double	weightdouble;

	// String defining the units of the weight.
	private String	units;

	/**
	 * Same format as Quantity.Make: "3 LBS" gives 3.0 with units "LBS". Any failure surfaces as an
	 * Error.
	 */
	public static Weight Make (String q) {

		/* separate the units from the amount. */
		String	amount = "", unit = "";
		StringTokenizer	tokenizer = new StringTokenizer(q);

		try {
			amount = tokenizer.nextToken();
			unit = tokenizer.nextToken();
			return (new Weight (
				((Double.valueOf (amount)).doubleValue ()), unit));
		} catch (Exception e) {
			throw (new Error ("Weight not xxx uuu " + q));
		}
	}

	/* Constructor method. */
	public Weight (double q, String u) {
		this.weightdouble = q;
		this.units = u;
	}

	/**
	 * Weight addition method.  Returns a Weight equal to the sum of itself
	 * and another, or null if the units strings didn't match.
	 * @param a Weight to add to self
	 * @return Weight equal to sum of two weights
	 */
	public Weight plus (Weight q) {
		// Units are compared case-sensitively, so "LBS" and "lbs" give null rather than a sum.
		if (getUnits().equals(q.getUnits())) {
			return (new Weight (getValue() + q.getValue(), getUnits()));
		} else {
			return null;
		}
	}

	/** Weight subtraction method.  Returns a Weight equal to the
	 * difference between itself and another, or null if the units strings
	 * didn't match.
	 * @param a Weight with the same units
	 * @return Weight equal to the difference of input and this Weight
	 */
	public Weight	minus (Weight q) {
		// Returns this minus q, or null on mismatched units.
		if (getUnits().equals(q.getUnits())) {
			return (new Weight (getValue() - q.getValue(), getUnits()));
		} else {
			return null;
		}
	}

	/** Weight multiplication method.  Returns a Weight equal to the
	 * quantity of itself multiplied by a scalar.
	 * @param a double to multiply by
	 * @return Weight equal to the product of this quantity and a scalar
	 */
	public Weight	times (double factor) {
		return (new Weight (getValue() * factor, getUnits()));
	}

	/** Weight division method.  Returns a Weight equal to the
	 * quantity of itself divided by a scalar. 
	 * @param a double to divide by
	 * @return Weight equal to the division of this quantity and a scalar
	 */
	public Weight	dividedBy (double factor) {
		// A zero factor gives infinity or NaN rather than an exception.
		return (new Weight (getValue() / factor, getUnits()));
	}

	/**
	 * Returns the value followed by the units string.
	 * @return a string representing the Weight
	 */
	public String toString () {
		// This "value units" form parses back through Make, which WeightEditor relies on.
		return (Double.toString(weightdouble) + " " + getUnits());
	}

	/** Gets the double value associated with the Weight. */
	public double getValue() {
		return this.weightdouble;
	}

	/** Gets the String defining Units of the Weight. */
	public String getUnits() {
		return this.units;
	}

	/** Method to make a copy of self. */
	public Object clone() {
		return (new Weight (getValue(), getUnits()));
	}

} //class Weight
