package javax.commerce.util;

/**
 * The "Lock" class.  Used for synchronizing and blocking threads
 *
 *
 */
public final class TISLock {

	private boolean locked;
	/**
	 * A timeout of 0 means waiting with no time limit.
	 */
	private int timeout;	// timeout in msec
	
// Constructors
	public TISLock() {
		this(15000);		// 15 seconds default
	}
	
	public TISLock(int ms_timeout) {
		locked = false;
		timeout = ms_timeout;
	}

// This function blocks until the lock is unlocked
 	public final synchronized void lock() {
		
		// Not reentrant: a second lock() from the holding thread waits like any other caller.
		if (!locked) {
			locked = true;
			return;
		}
		
		if (timeout == 0) {	// wait without a time limit
		
			while (locked == true) {
				try {
					wait();
				} catch (Exception e) {
					System.out.println(e.toString());
					break;
				}
			}
		
		} else {
			long t_locktime = System.currentTimeMillis();
		
			while (locked == true) {
				try {
					wait(timeout);
				} catch (Exception e) {
					System.out.println(e.toString());
					break;
				}
		
				// On timeout, or an exception from wait, the loop exits and the lock is taken
				// regardless of whether it was released.
				if (System.currentTimeMillis() - t_locktime > timeout) {
					System.out.println("Lock timed out (lock = " + locked + ")");
					break;
				}
		 	}
		}
		locked = true;
	}	// lock

	public final synchronized void unlock() {
		// Unlocking a free lock does nothing. No owner is recorded, so any thread may unlock.
		if (!locked) {
			return;
		}
		locked = false;
		// notify wakes a single waiter; the others wait for a later unlock or their own timeout.
		notify();			// kick sleeping waiters
	}

}
