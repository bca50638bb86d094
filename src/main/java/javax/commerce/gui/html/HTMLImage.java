/*
 * Draws one image, loaded once at construction, along its top edge and asks for exactly the
 * image's size.
 */
package javax.commerce.gui.html;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.io.IOException;

import javax.commerce.beans.CommerceBeans;

/**
 * An image on a page, loaded through the default context. One that cannot be loaded shows nothing.
 */
public class HTMLImage extends Component
{
	private Image image;
	private int align = Label.LEFT;

	public HTMLImage(String kind, String location)
	{
		try {
			image = CommerceBeans.getDefaultContext().getImage(kind, location);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Label.LEFT, Label.CENTER or Label.RIGHT.
	 */
	public void setAlign(int align)
	{
		this.align = align;
	}

	public Dimension getPreferredSize()
	{
		return image == null ? new Dimension() : new Dimension(image.getWidth(null), image.getHeight(null));
	}

	public void paint(Graphics g)
	{
		// Label.LEFT, CENTER and RIGHT are 0, 1 and 2, so the x offset is none, half or all of the
		// spare width: 120 spare pixels, centred, start the image at 60.
		if (image != null)
			g.drawImage(image, (getWidth() - image.getWidth(null)) * align / 2, 0, this);
	}
}
