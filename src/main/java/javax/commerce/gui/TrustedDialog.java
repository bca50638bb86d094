/*
 * Base for commerce dialogs: it keeps the context it was opened for, shows a status label at the
 * bottom, leaves user actions to the subclass, and disposes its window when the subclass calls
 * finished.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;

import javax.commerce.beans.CommerceContext;

/**
 * A dialog of the commerce framework, shown for a context, with a status line at its foot.
 * The subclass closes it with finished once its work is done.
 */
public abstract class TrustedDialog extends Dialog
{
	protected final CommerceContext context;
	private final Label status = new Label();

	public TrustedDialog(Frame owner, String title, CommerceContext context)
	{
		super(owner, title);
		this.context = context;
		// Dialog's default BorderLayout places the status line at the foot.
		add(status, BorderLayout.SOUTH);
	}

	/**
	 * Handles an action of the dialog's user.
	 */
	public abstract void async_actionPerformed(ActionEvent ae);

	public void showStatus(String text)
	{
		status.setText(text);
	}

	/**
	 * Ends the dialog: it closes and lets go of its window. result is what the dialog produced.
	 */
	protected void finished(Object result)
	{
		dispose();
	}
}
