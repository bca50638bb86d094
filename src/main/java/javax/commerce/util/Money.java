package javax.commerce.util;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * class Money. Catches occurrences of inter-currency
 * arithmetic.
 * Designed to accomodate differnet currencies.
 * The modus operandi is that a different subclass of Money
 * is created by the Make() method for each currency.
 *
 */
public abstract class Money implements Cloneable, Serializable { 
    private long value;
    private String units;
    private static String kind="";
    private static String NON_DIGIT_DELIM = " \t\n\rABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String DIGITS="0123456789";


    /**
     * Make is the 'smart' constructor method.
     * It takes an input string and builds a Money object
     * of the Money subclass named by the currency code
     * that follows the amount.
     * Do not use 'new' to make a money object !
     * Use Money.Make("12.50 USD")
     *
     */
    public static Money Make(String text) throws ClassNotFoundException {
        // Splits the input after its last digit: everything before that is the amount, everything
        // after is the currency code. For example, "12.50 usd" gives amount "12.50", code "USD"
        // and class MoneyUSD.
        Money rc = null;
        String monstring="0.0", kind;
        try {
	    int i = text.length() - 1;
	    while ((i >= 0) &&
		   (!Character.isDigit(text.charAt(i)))) i--;
	    monstring = text.substring(0, i+1).trim();
	    kind = text.substring(i+1).trim().toUpperCase();
        } catch (Exception ex) {
	    ex.printStackTrace(System.out);
	    // A null input ends up here, reported as ClassNotFoundException.
	    throw new ClassNotFoundException("Do not understand: "+text+" Embedded err="+ex);
        }
        /* now use reflection to make the Money subclass instance */
        String cls = "javax.commerce.util.Money" +  kind;
	if ( moneyClass == null)
            moneyClass = loadClass("javax.commerce.util.Money");
	Class c = null;
        try {
	    // Each currency needs a class named Money plus its code; an unknown code fails here.
	    c = Class.forName(cls);
        } catch (ClassNotFoundException pncf) {
	    throw pncf;
        }
        try {
	    Class[] classArr = new Class[1];
	    classArr[0] = stringClass!=null? stringClass:(stringClass=loadClass("java.lang.String"));
	    // The subclass must have a public constructor taking a String, because that is what is
	    // looked up here.
	    Constructor cons = c.getConstructor(classArr);
	    Object[] objArr = new Object[1];
	    objArr[0] = monstring;
	    rc =  (Money) cons.newInstance( objArr);
        } catch (Exception ex) {
	    ex.printStackTrace();
	    throw new ClassNotFoundException("Cannot find or instantiate money class "+cls);
        }
        return rc;
    }

    public abstract String toString(); 				/* for display of default representation */
    public String getCurrency() { return this.units; }	/* for getting a suffix to use */
    public long getValue() { return value; }
    public String getUnits() { return new String(units); }		/* for making sure of comparability */
    public abstract Money plus(Money another);			/* for checking that the units match */
    public abstract Money minus(Money another);			/* for checking that the units match */
    public abstract Money times(double f);
    public abstract Money dividedBy(double f);

    protected Money(long value, String units) {
	this.value=value; this.units=units;
    }
    public abstract Object clone();
    
    /* parses an amount, skipping the prefix, separators, blanks and other characters */
    protected static long stringparse(String src, char prefix,
				      char decpt, char sep, int multi) {
	// Skips the prefix, the separators, spaces and letters. A second decimal indicator or a second
	// '-' throws an Error. A '-' anywhere in the text makes the result negative.
	int count = -1;
	long whole = 0L;
	boolean putcents=false,neg=false;
	double decpart = 0.0;
	double divideme = 10.0;
	while (true) {
	    ++count;
	    if (count >= src.length()) break;
	    char c = src.charAt(count);
	    int digit = c - '0';
	    if (c == decpt) {
		if (putcents) throw new Error("Two decimal indicators in number");
		putcents=true;
	    } else if (c == prefix || c == sep) {
		/* nothing */
	    } else if (c == '-') {
		if (neg) throw new Error("Two negative indicators in number");
		neg = true;
	    } else if (c == ' ') {
		/* nothing */
	    } else if (digit < 0 || digit > 9) {
		/* skip */
	    } else {
		if (putcents) {
		    decpart += digit / divideme;
		    divideme *= 10.0;
		} else {
		    whole = whole*10L + digit;
		}
	    }
	}
	// With multi 100, "12.5" gives 1200 + 50 = 1250. Digits beyond multi's precision are cut off,
	// so "1.239" gives 123; the 1e-9 keeps a decimal part such as .33, which a double holds as
	// .3299..., from losing its last hundredth.
	long amount = putcents? (long) ( (whole*multi) + (decpart*multi) + 1e-9 ):whole*multi;
	return neg? -amount:amount;
    }

    
    protected static String withCommas(long whole, char COMMA, int multi) {
		// A multiplier of 1 would never reduce whole, so the recursion would not end; it is
		// rejected instead.
		if (multi == 1) throw new Error("Money.withCommas: invalid arg");
		Long group = new Long(whole%multi);
		long remaining = whole/multi;
		// Groups recurse from the left. Only the leading group is left unpadded, so 1234005 with
		// 1000 gives "1,234,005". whole must be non-negative, which is why callers strip the sign
		// first.
		if (remaining == 0L) return group.toString(); else
			return withCommas(remaining, COMMA, multi) 
				+ COMMA + toStringLZ(group, multi);
    }

    protected static String toStringLZ(Long part, int multi) {
		String suffix = part.toString();
		int width;
		// Only 100, 1000 and 10000 are supported, giving pad widths of 2, 3 and 4.
		if (multi == 10000) width = 4;
		else if (multi == 1000) width = 3;
		else if (multi == 100) width = 2;
		else throw new Error("Money: internal programming error");
		while (suffix.length() < width) suffix="0"+suffix;
		return suffix;
    }

    /**
     * Returns the value formatted with a "$" sign, comma
     * separators and two decimal places.
     * Subclasses may override this for their own currency.
     */
    public String getValueString() {
    	final char DOLLAR = '$';
		String sign = "";
		// The value is held in hundredths, so 123456 formats as "$1,234.56".
		long whole = getValue()/100L;
		if (getValue() < 0) {
	    	sign = "-";
	    	whole = -whole;
		}
		Long cents = new Long(Math.abs(getValue())%100L);
		return sign +DOLLAR+ withCommas(whole, ',', 1000)
		  + "." + toStringLZ(cents, 100);		
    }



    static Class loadClass (String name) {
        try {
	    return Class.forName (name);
        } catch (ClassNotFoundException ex) {
	    // A missing class is turned into an Error, so callers do not have to declare
	    // ClassNotFoundException.
	    throw new java.lang.NoClassDefFoundError (ex.getMessage());
        }
    }

    static Class moneyClass  = null;
    static Class stringClass = null;
}
