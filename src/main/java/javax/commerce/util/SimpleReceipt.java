/*
 * Holds receipt text and the name of the bean that created it, and shows the text as a black
 * multiline label in a panel. The panel is transient and is built on the first getViewer call, so
 * a deserialized receipt builds a new one when next asked. getStandardBytes always returns null.
 */
package javax.commerce.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;

import javax.commerce.beans.TransactionReceipt;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;

/**
 *	Receipt of the transaction. This is the minimum support needed
 */
public class SimpleReceipt implements Serializable, TransactionReceipt {

	private transient CWPanel panel;
	private String receiptData;
	private String creatorBeanName;

	static final long serialVersionUID = 8299944941245207281L;

	/** Default constructor. */
	public SimpleReceipt() {}

	public SimpleReceipt(String data, String creator) {
		this.receiptData = data;
		this.creatorBeanName = creator;
	}

	public Component getViewer() {
		// Later calls reuse the same panel.
		if (panel==null)
			makeViewer();	

		return panel;
	}	

	private void makeViewer() {
		panel = new CWPanel();
		panel.setLayout(new BorderLayout());
		CWLabel label = new CWLabel(receiptData);
		label.setForeground(Color.black);
		label.setMultiline(true);
		panel.add(label, BorderLayout.CENTER);
	}

	public String getCreatorBeanName() {
		return creatorBeanName;
	}

	/**
	 * Return standard-format receipt, if available.
	 */ 
	public byte[] getStandardBytes() {
		return null;
	} //getStandardBytes

} // class SimpleReceipt
