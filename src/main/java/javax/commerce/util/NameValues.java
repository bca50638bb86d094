package javax.commerce.util;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The NameValues collects named values
 * in a Name=value[&Name=value] encoded format.  For now it's 
 *  a bit awkward when non Name=value strings are used.
 */
public class NameValues extends java.util.Hashtable implements Serializable {

   /**
     * constructor for use with concatenated string.
     * Reads each name=value pair up to the next '&' or the end;
     * parsing stops at the first pair without '='.
    */
    public  NameValues(String concat) { 
	this(); 
	// concat must not be null: its length is read before the try, so a null throws
	// NullPointerException.
	breakString(concat); 
    } 

    private void breakString(String concat) { 
	int cnt=0;
	int sl = concat.length();
	int lastEQ=0;
	int currAMP=0;
	int nvcnt=0;

	try { 
	    // The last pair may end at the end of the text, so "a=1&b=2" and "a=1&b=2&" both store
	    // both pairs. A pair without '=' ends parsing, as the substring exception is swallowed.
	    for  (cnt=lastEQ; cnt<sl; cnt=currAMP+1) {
		int startAt = cnt;
		lastEQ = concat.indexOf('=', startAt);
		String name = concat.substring(startAt, lastEQ);
		int startValue = lastEQ+1;
		currAMP = concat.indexOf('&',startValue);
		if (currAMP < 0) currAMP = sl;
		String value = concat.substring(startValue,currAMP);
		setNameValue(nvcnt++,name,value);
	    }
	}  catch (Exception ignore) { }

    }

    /**
     * default constuctor.
     */
    public  NameValues () { 
      // The Hashtable holds the values by name, while the keys vector below keeps their order by
      // index.
      super(5);
    } 

    /** names in index order */
    private Vector keys = new Vector(3,2);

    /** add a name - value pair at index */
    public void setNameValue(int index, String name, String value) {
        if (index >= 0) {
            setName(index, name);
            setValue(index, value);
        }
    }

    /** add a name  at index */
    public void setName(int index, String name) {
        // An index past the end appends rather than leaving gaps, so index 10 on an empty list
        // lands at position 0.
        if (index < keys.size()) {
            keys.setElementAt(name,index);
        } else {
            keys.addElement(name);
        }
    }

    /** add a value at index */
    public void setValue(int index, String value) {
        // index must already exist, or elementAt throws. Values are keyed by name, so a name that
        // appears at two indexes shares one value, and the latest value wins.
        String key = getName(index);
        if (key != null) {
            if (get(key) != null) remove(key);
            put(key, value);
        }
    }

    /** add a "name:value" string at index */
    public void setNameValue(int index, String vstring) {
	String name = null;
	String value = null;
	// Splits at the first colon. A string with no colon is ignored.
	int colon = vstring.indexOf(':');

	if (colon >= 0) {
	    name = vstring.substring(0,colon);
	    value = vstring.substring(colon+1);
	    if (value==null) value ="";
	    setName(index, name);
	    setValue(index, value);
	}
    }

    /** get the name at index. */
    public String getName(int index) {
        return (String) keys.elementAt(index);
    }

    /** get the value at index. */
    public String getValue(int index) {
        return (String)get(getName(index));
    }

    /** get "name,value" at index. */
    public String getNameValue(int index) {
        return getName(index) + "," + getValue(index);
    }

    public String toString() {
		String ret = "";
		String name = null;
		if (keys.size() > 0 && (name = getName(0)) != null) {
		    String value = (String) get(name);
		    ret = ret.concat (name + "=" + value);
		}
		for (int i=1; i<keys.size(); i++) {
		    String key = getName(i);
		    String value = (String) get(key);
		    ret = ret.concat ("&" + key + "=" + value);
		}
		return ret;
    }


}
