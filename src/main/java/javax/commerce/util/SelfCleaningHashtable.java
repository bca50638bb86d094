package javax.commerce.util;

import java.util.Hashtable;
import java.util.Vector;

import sun.misc.Ref;

/**
 * A temporary one-size-fits-all cleaning cache.  Entries whose value is a
 * cleared Ref are removed a few at a time on each access.
 *
 */
public class SelfCleaningHashtable extends Hashtable {

	/**
	 * Mirrors the table's keys so cleanup can walk them by position; cleanupIndex is the next
	 * position to inspect.
	 */
	private Vector keyVector;
	private int cleanupIndex;

	/**
	 * Constructor for SelfCleaningHashtable.
	 */
	public SelfCleaningHashtable() {
		super();

		keyVector=new Vector();
	}

	public synchronized Object get(Object key) {
		Object r=super.get(key);
		doSomeCleanup(1);
		return r;
	}

	public synchronized Object put(Object key, Object value) {
		Object r=super.put(key, value);
		// Hashtable rejects null values, so null here means the key is new; replacing a value
		// never adds a duplicate key.
		if(r==null) {
			// having null values not allowed anyway
			keyVector.addElement(key);
		}
		doSomeCleanup(2);
		return r;
	}

	public synchronized Object remove(Object key) {
		Object r=super.remove(key);
		keyVector.removeElement(key);
		doSomeCleanup(2);
		return r;
	}

	/**
	 * Inspects at most howMuch keys, dropping those whose value is a Ref that check() reports as
	 * cleared. Reaching the end resets to 0 and stops early.
	 */
	protected synchronized void doSomeCleanup(int howMuch) {
		if(keyVector.size()==0) return;

		while(howMuch!=0) {
			if(cleanupIndex>=keyVector.size()) {
				cleanupIndex=0;
				return;
			}
			Object key=keyVector.elementAt(cleanupIndex);
			Object value=super.get(key);
			if(value instanceof Ref && ((Ref)value).check()==null) {
				super.remove(key);
				keyVector.removeElement(key);
				if(keyVector.size()==0) {
					cleanupIndex=0;
					return;
				}
			} else
				cleanupIndex++;

			// After a removal the vector shifts left, so the index already points at the next key;
			// the modulo wraps it to the start.
			cleanupIndex=cleanupIndex%keyVector.size();

			howMuch--;
		}

	}
}
