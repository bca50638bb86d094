package javax.commerce.util;

/**
 * Implements a synchronous FIFO queue.
 */
public final class FIFO
{
	private FIFONode head;
	private FIFONode tail;
	private int waiting;
	private int size;

	
	class FIFONode
	{
		public Object data;
		public FIFONode next;	
		public FIFONode last;
		public FIFONode(Object o, FIFONode next)
		{
			this.data = o;
			this.next = next;
			if(this.next != null) this.next.last = this;
			this.last = null;
		}
		public String toString()
		{
			return "QUEUE ENTRY: " + data.toString();
		}
	}
	private boolean allowdups = false;
	/**
	 * Push an object on to this FIFO.  Unless duplicates are allowed,
	 * an object equal to one already queued is rejected.
	 */
	public final synchronized boolean push(Object o)
	{
		// The duplicate check is a linear scan using equals, so each push costs time in proportion
		// to the queue size.
		if(!allowdups)
		{
			FIFONode fin  = head;
			boolean found = false;
			while((fin != null) && (!found))
			{
				if(fin.data == null ? o == null : fin.data.equals(o))
					found = true;
				fin = fin.next;
			}
			if(found) return false;
		}
		if(head == null) 
		{
			head = new FIFONode(o, null);
			tail = head;
		}
		else
		{
			// New items go in at the head and pop takes from the tail, so the oldest item leaves
			// first.
			head = new FIFONode(o, head);	
		}
		size++;
		// notify wakes a single waiter, and only when one is waiting.
		if(waiting > 0)
		{
			try
			{
				notify();
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
		return true;
	}
	/**
	 * Pop an object from this FIFO, or null if it is empty.
	 */
	public final synchronized Object pop()
	{
		// Returns null when the queue is empty, so a queued null cannot be told apart from an
		// empty queue.
		if(tail == null) return null;
			size--;
		Object o = tail.data;
		tail = tail.last;
		if(tail == null)
		{
			head = null;
		}
		else
		{
			tail.next = null;
		}
		return o;
	}
	/**
	 * Wait for an amount of time on the FIFO to be non-empty 
	 */
	public final synchronized void waitForPop(int millis)
	{
		// This never pops. It returns on push, timeout, interrupt or spurious wakeup, so the
		// caller must still call pop and check for null.
		if(size > 0) return;
		waiting++;
		// A millis value of 0 waits with no time limit.
		if(millis == 0)
		{
			try
			{
				wait();
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
		else
		{
			try
			{
				wait(millis);
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
		// Still runs after an interrupt, because the exception is caught above.
		waiting--;
	}
	/**
	 * Ask the fifo what the current size is. 
	 */
	public final synchronized int size()
	{
		return size;
	}
		
	public void setAllowDuplicates(boolean b)
	{
		allowdups = b;
	}
	public boolean getAllowDuplicates()
	{
		return allowdups;
	}
	public synchronized String toString()
	{
		FIFONode fin = head;
		String str =  "";
		while(fin != null)
		{
			str += fin.toString() + "\n";
			fin = fin.next;
		}
		return str;
	} 
	
}
