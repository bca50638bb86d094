/*
 * Lays out a titled check box on the west, the short view in the centre and the long view to the
 * south, and ties the long view's visibility to the check box state.
 */
package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Checkbox;

/**
 * One section of a ProgressiveDisclosurePanel: a check box with its title opens and closes the
 * long view under the short one. It starts closed.
 */
public class ProgressiveDisclosureWidget extends CWPanel
{
	ProgressiveDisclosureWidget(String title, CWPanel shortView, CWPanel longView)
	{
		setLayout(new BorderLayout());
		Checkbox open = new Checkbox(title);
		open.addItemListener(e -> {
			longView.setVisible(open.getState());
			// Revalidating makes the layout give or take back the long view's room.
			revalidate();
		});
		longView.setVisible(false);
		add(open, BorderLayout.WEST);
		add(shortView, BorderLayout.CENTER);
		add(longView, BorderLayout.SOUTH);
	}
}
