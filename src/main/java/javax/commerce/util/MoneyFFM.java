package javax.commerce.util;

/**
 * class MoneyFFM.
 *
 */
public class MoneyFFM extends Money { 
    private MoneyFFM(long value) 		{ super(value,"FFM");	}
    public Object clone()					{ return new MoneyFFM(getValue()); } 

    /* utility constructors */
    private MoneyFFM(float dollars)		{ super((long)(dollars*100.0),"FFM");				}
    /**
     * The '~' prefix is skipped while parsing, and the amount is held in hundredths.
     */
    public MoneyFFM(String src)	{ super(stringparse(src, '~','.',',',100),"FFM"); }


    public String toString() {
		String sign = "";
		long whole = getValue()/100L;
		if (getValue() < 0) {
	    	sign = "-";
	    	whole = -whole;
		}
		Long cents = new Long(Math.abs(getValue())%100L);
		// Unlike getValueString, this form has no '~' and keeps the hundredths, for example
		// "1,234.56 FFM".
		return sign + withCommas(whole, ',', 1000)
		  + "." + toStringLZ(cents, 100) + " FFM";
    }

    /**
     * plus MUST be called with Money of the same
     * units. Enforces a
     * check for inter-currency arithmetic.
     */
    public Money plus(Money arg) { 
		if (!arg.getUnits().equals("FFM")) {
	    	throw new Error("Money units don't match: "+arg.getUnits());
		}
		return new MoneyFFM(getValue()+arg.getValue());
    }

    public Money minus(Money arg) { 
		if (!arg.getUnits().equals("FFM")) {
	    	throw new Error("Money units don't match: "+arg.getUnits());
		}
		return new MoneyFFM(getValue()-arg.getValue());
    }

    public Money times(double arg) { 
		// The long cast truncates toward zero, so fractions of a hundredth are lost.
		return new  MoneyFFM((long) (getValue()*arg));
    }

    public Money dividedBy(double arg) { 
		return new  MoneyFFM((long) (getValue()/arg));
    }
    /**
     * Returns the whole units only, prefixed with "~ ".
     */
    public String getValueString() {
		// Drops the hundredths entirely, so 123456 gives "~ 1,234 FFM" and -123456 "-~ 1,234 FFM".
		long whole = Math.abs(getValue())/100L;
		return new String(getValue() < 0 ? "-~ " : "~ ") + withCommas(whole, ',', 1000)
		  + " FFM";		
    }
}
