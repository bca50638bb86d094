/*
 * A page panel that stacks the tables and images given to it, one full-width row each, in argument
 * order.
 */
package javax.commerce.gui.html;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.commerce.gui.CWPanel;

/**
 * A page of a CWSimpleHTMLPanel: images and tables, one below the other.
 */
public class HTMLPage extends CWPanel
{
	public HTMLPage()
	{
		setLayout(new GridBagLayout());
	}

	public HTMLPage(HTMLTable table)
	{
		this();
		addComponents(table);
	}

	public void addComponents(Component... parts)
	{
		for (Component part : parts)
			addRow(part);
	}
}
