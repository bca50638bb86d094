/*
 * Builds a binary tree of listeners in which each node forwards an event to its left branch, then
 * its right, so listeners hear it in the order they were added.
 */
package javax.commerce.beans;

/**
 * Joins listeners into one chain that tells each of them, the way AWT's event multicaster does.
 * A bean keeps the chain's head and stores back what add and remove return.
 */
public class BeanMulticaster implements TransactedListener
{
	private final TransactedListener a, b;

	private BeanMulticaster(TransactedListener a, TransactedListener b)
	{
		this.a = a;
		this.b = b;
	}

	public void transactionComplete(TransactedEvent e)
	{
		a.transactionComplete(e);
		b.transactionComplete(e);
	}

	public static TransactedListener add(TransactedListener chain, TransactedListener l)
	{
		if (chain == null) return l;
		if (l == null) return chain;
		return new BeanMulticaster(chain, l);
	}

	public static TransactedListener remove(TransactedListener chain, TransactedListener l)
	{
		if (chain == l) return null;
		if (!(chain instanceof BeanMulticaster)) return chain;
		BeanMulticaster m = (BeanMulticaster) chain;
		// Rebuilds the chain without every occurrence of l: removing y from ((x, y), z) gives
		// add(add(x, null), z), that is (x, z).
		return add(remove(m.a, l), remove(m.b, l));
	}
}
