/*
 * Shows one named HTMLPage at a time through a CardLayout; links call setLink to switch to another
 * page.
 */
package javax.commerce.gui.html;

import java.awt.CardLayout;

import javax.commerce.beans.CommerceBeans;
import javax.commerce.gui.CWPanel;

/**
 * Named pages shown one at a time; following a link shows the page it names.
 */
public class CWSimpleHTMLPanel extends CWPanel
{
	private final CardLayout pages;

	/**
	 * hgap and vgap: the margins around the pages, left and right, top and bottom.
	 */
	public CWSimpleHTMLPanel(int hgap, int vgap)
	{
		// The layout is kept so setLink can call show on it.
		setLayout(pages = new CardLayout(hgap, vgap));
	}

	/**
	 * The panel has moved into a context; with none set by its host, it takes the default one.
	 */
	public void contextShift()
	{
		if (context == null) context = CommerceBeans.getDefaultContext();
	}

	public void addComponent(String name, HTMLPage page)
	{
		add(page, name);
	}

	/**
	 * Shows the page added under name.
	 */
	public void setLink(String name)
	{
		// CardLayout.show ignores a name that no page was added under, leaving the current page
		// shown.
		pages.show(this, name);
	}
}
