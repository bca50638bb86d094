/*
 * Swiss franc amount held as a count of hundredths, parsed from text with ',' separators and '.'
 * as decimal point. plus and minus throw an Error for any other currency, and times and dividedBy
 * truncate toward zero. toString and getValueString give the same text: a leading blank, grouped
 * whole units, two decimals and " CHF".
 */
package javax.commerce.util;

/**
 * class MoneyCHF.
 *
 */
public class MoneyCHF extends Money { 
    private MoneyCHF(long value) 		{ super(value,"CHF");	}
    public Object clone()					{ return new MoneyCHF(getValue()); } 

    /* utility constructors */
    private MoneyCHF(float dollars)		{ super((long)(dollars*100.0),"CHF");				}
    /**
     * "1,234.5 CHF" parses to 123450: the comma and letters are skipped, and the ' ' prefix is a
     * blank the parser skips anyway.
     */
    public MoneyCHF(String src)	{ super(stringparse(src, ' ','.',',',100),"CHF"); }


    public String toString() {
		String sign = "";
		long whole = getValue()/100L;
		if (getValue() < 0) {
	    	sign = "-";
	    	whole = -whole;
		}
		Long cents = new Long(Math.abs(getValue())%100L);
		// For -123405, whole is 1234 and cents 5, giving "- 1,234.05 CHF".
		return sign +' '+ withCommas(whole, ',', 1000)
		  + "." + toStringLZ(cents, 100) + " CHF";
    }

    /**
     * plus MUST be called with Money of the same
     * units. Enforces a
     * check for inter-currency arithmetic.
     */
    public Money plus(Money arg) { 
		// Units compare as exact strings, so only an amount whose units are "CHF" passes.
		if (!arg.getUnits().equals("CHF")) {
	    	throw new Error("Money units don't match: "+arg.getUnits());
		}
		return new MoneyCHF(getValue()+arg.getValue());
    }

    public Money minus(Money arg) { 
		if (!arg.getUnits().equals("CHF")) {
	    	throw new Error("Money units don't match: "+arg.getUnits());
		}
		return new MoneyCHF(getValue()-arg.getValue());
    }

    public Money times(double arg) { 
		// The product is cut toward zero, so 1005 times 0.5 gives 502, not 503.
		return new  MoneyCHF((long) (getValue()*arg));
    }

    public Money dividedBy(double arg) { 
		return new  MoneyCHF((long) (getValue()/arg));
    }
    /**
     * same implementation as
     * toString above.
     */
    public String getValueString() {
		String sign = "";
		long whole = getValue()/100L;
		if (getValue() < 0) {
	    	sign = "-";
	    	whole = -whole;
		}
		Long cents = new Long(Math.abs(getValue())%100L);
		return sign+' '+ withCommas(whole, ',', 1000)
		  + "." + toStringLZ(cents, 100) + " CHF";		
    }
    
}
