package javax.commerce.util;

/**
 * class MoneyJPY.
 *
 */
public class MoneyJPY extends Money { 
   private static final char JPYsign='\uffe5';	/* yen sign */

    private MoneyJPY(long value) 		{ super(value,"JPY");	}
    public Object clone()					{ return new MoneyJPY(getValue()); } 

    /* utility constructors */
    public MoneyJPY(float yen)		{ super((long)yen,"JPY");				}
    /**
     * Uses a multiplier of 1, so the value counts whole units. Any decimal part is cut off: "1.5"
     * gives 1.
     */
    public MoneyJPY(String src)	{ super(stringparse(src, JPYsign,'.',',',1),"JPY"); }


    public String toString() {
		String sign = "";
		long value = getValue();
		if (value < 0) {
	    	value = -value;
	    	sign = "-";
		}
        // Groups digits by four rather than three: 12345678 gives "1234,5678" after the sign.
        return sign + JPYsign + withCommas(value, ',', 10000)
              + " JPY";
    }

    /** Yen are whole units, so the value string is the same as toString. */
    public String getValueString() { return toString(); }

    /**
     * plus MUST be called with Money of the same
     * units. Enforces a
     * check for inter-currency arithmetic.
     */
    public Money plus(Money arg) { 
	// Mixing currencies throws an Error.
	if (!arg.getUnits().equals("JPY")) {
	    throw new Error("Money units don't match: "+arg.getUnits());
	}
	return new MoneyJPY(getValue()+arg.getValue());
    }

    public Money minus(Money arg) { 
	if (!arg.getUnits().equals("JPY")) {
	    throw new Error("Money units don't match: "+arg.getUnits());
	}
	return new MoneyJPY(getValue()-arg.getValue());
    }

    public Money times(double arg) { 
	// The long cast truncates toward zero.
	return new  MoneyJPY((long) (getValue()*arg));
    }

   public Money dividedBy(double arg) { 
	return new  MoneyJPY((long) (getValue()/arg));
    }




}
