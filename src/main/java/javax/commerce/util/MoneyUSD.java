/*
 * US dollar amount held as a count of cents, parsed from text with an optional '$', ',' separators
 * and '.' decimal point. plus and minus throw an Error for other currencies. times and dividedBy
 * truncate toward zero, and toString writes text that the String constructor reads back.
 */
package javax.commerce.util;

/**
 * class MoneyUSD.
 *
 */
public class MoneyUSD extends Money { 
    private MoneyUSD(long value) 		{ super(value,"USD");	}
    public Object clone()					{ return new MoneyUSD(getValue()); } 

    /* utility constructors */
    private MoneyUSD(float dollars)		{ super((long)(dollars*100.0),"USD");				}
    /**
     * "$1,234.56 USD" gives 123456 and "12.5" gives 1250; a second '.' or '-' makes stringparse
     * throw an Error.
     */
    public MoneyUSD(String src)	{ super(stringparse(src, '$','.',',',100),"USD"); }


    public String toString() {
	String sign = "";
	long whole = getValue()/100L;
	if (getValue() < 0) {
	    sign = "-";
	    whole = -whole;
	}
	Long cents = new Long(Math.abs(getValue())%100L);
	// For 123456 this gives "$1,234.56 USD"; for 5 it gives "$0.05 USD".
	return sign +'$'+ withCommas(whole, ',', 1000)
	    + "." + toStringLZ(cents, 100) + " USD";
    }

    /**
     * plus MUST be called with Money of the same
     * units. Enforces a
     * check for inter-currency arithmetic.
     */
    public Money plus(Money arg) { 
	if (!arg.getUnits().equals("USD")) {
	    throw new Error("Money units don't match: "+arg.getUnits());
	}
	return new MoneyUSD(getValue()+arg.getValue());
    }

    public Money minus(Money arg) { 
	if (!arg.getUnits().equals("USD")) {
	    throw new Error("Money units don't match: "+arg.getUnits());
	}
	return new MoneyUSD(getValue()-arg.getValue());
    }

    public Money times(double arg) { 
	// A fractional cent is cut toward zero, so 333 times 0.5 gives 166.
	return new  MoneyUSD((long) (getValue()*arg));
    }

    public Money dividedBy(double arg) { 
	return new  MoneyUSD((long) (getValue()/arg));
    }




}
