/*
 * Declares what a finished transaction exposes: an AWT component to view it, its creator bean's
 * name and its bytes.
 */
package javax.commerce.beans;

import java.awt.Component;

/**
 * The record a transaction leaves: something to show, the bean that made it, and its standard
 * form when it has one.
 */
public interface TransactionReceipt
{
	Component getViewer();

	String getCreatorBeanName();

	byte[] getStandardBytes();
}
