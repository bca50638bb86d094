/*
 * Base for commerce container widgets: it empties itself on dispose and stacks rows under a grid
 * bag layout.
 */
package javax.commerce.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;

/**
 * A widget that holds other widgets.
 */
public class CWPanel extends CWidget
{
	/**
	 * Lets go of the widgets it holds.
	 */
	public void dispose()
	{
		removeAll();
	}

	/**
	 * Adds c below what was added this way before, as wide as the panel; the panel's layout must
	 * be a GridBagLayout.
	 */
	protected void addRow(Component c)
	{
		GridBagConstraints row = new GridBagConstraints();
		// gridx fixed at 0 with gridy left RELATIVE puts each new row directly below the last one
		// added.
		row.gridx = 0;
		row.weightx = 1;
		row.fill = GridBagConstraints.HORIZONTAL;
		add(c, row);
	}
}
