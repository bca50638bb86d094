/*
 * Pound amount held as a count of hundredths, parsed from text that may start with the GBPoundSign
 * character. plus and minus throw an Error for other currencies. times and dividedBy truncate
 * toward zero, while the float constructor rounds to the nearest hundredth.
 */
package javax.commerce.util;

/**
 * class MoneyGBP.
 *
 */
public class MoneyGBP extends Money { 
    private MoneyGBP(long value) 		{ super(value,"GBP");	}
    public Object clone()					{ return new MoneyGBP(getValue()); } 

    /* utility constructors */
    public MoneyGBP(float dollars)		{ super(Math.round(dollars*100.0),"GBP");				}
    /**
     * "1,234.56 GBP" parses to 123456, since separators, letters and the pound sign are skipped.
     */
    public MoneyGBP(String src)	{ super(stringparse(src, GBPoundSign,'.',',',100),"GBP"); }



    private static final char GBPoundSign='\uffe1';

	public String toString() {
		String sign = "";
		long whole = getValue()/100L;
		if (getValue() < 0) {
            sign = "-";
            whole = -whole;
		}
		Long cents = new Long(Math.abs(getValue())%100L);
		// For -50, whole is 0 and cents 50, so the text is "-", the pound sign, "0.50 GBP": the
		// minus sign is kept even when the whole part is zero.
		return sign + GBPoundSign + withCommas(whole, ',', 1000)
		  + "." + toStringLZ(cents, 100) + " GBP";
	}
    /**
     * plus MUST be called with Money of the same
     * units. Enforces a
     * check for inter-currency arithmetic.
     */
    public Money plus(Money arg) { 
		if (!arg.getUnits().equals("GBP")) {
	    	throw new Error("Money units don't match: "+arg.getUnits());
		}
		return new MoneyGBP(getValue()+arg.getValue());
    }

    public Money minus(Money arg) { 
		if (!arg.getUnits().equals("GBP")) {
	    	throw new Error("Money units don't match: "+arg.getUnits());
		}
		return new MoneyGBP(getValue()-arg.getValue());
    }

    public Money times(double arg) { 
		// Truncates, so 999 times 0.5 gives 499.
		return new  MoneyGBP((long) (getValue()*arg));
    }

    public Money dividedBy(double arg) { 
		return new  MoneyGBP((long) (getValue()/arg));
    }




}
