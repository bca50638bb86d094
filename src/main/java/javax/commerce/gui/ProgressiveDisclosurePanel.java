/*
 * Stacks collapsible sections in a grid bag layout, building each section from a title and two
 * views and returning it to the caller.
 */
package javax.commerce.gui;

import java.awt.GridBagLayout;

/**
 * Sections one below the other, each showing its title and a short view, and its long view
 * while it is open.
 */
public class ProgressiveDisclosurePanel extends CWPanel
{
	public ProgressiveDisclosurePanel()
	{
		setLayout(new GridBagLayout());
	}

	public ProgressiveDisclosureWidget addDisclosureWidget(String title, CWPanel shortView, CWPanel longView)
	{
		ProgressiveDisclosureWidget section = new ProgressiveDisclosureWidget(title, shortView, longView);
		// addRow needs the GridBagLayout that the constructor set.
		addRow(section);
		return section;
	}
}
