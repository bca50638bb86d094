/*
 * Gives beans one UIFactory for their styles, loads images from URLs, and reports shown documents
 * by printing them to standard output.
 */
package javax.commerce.beans;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.commerce.gui.UIFactory;

/**
 * The surroundings commerce beans run in: where their styles, images and documents come from.
 */
public class CommerceContext
{
	private final UIFactory factory = new UIFactory();

	public UIFactory getUIFactory()
	{
		return factory;
	}

	/**
	 * Loads an image. kind tells what location is; the kind known here is a URL ("url").
	 * Returns null when the data is not an image.
	 */
	public Image getImage(String kind, String location) throws IOException
	{
		// kind is not consulted; a malformed location throws MalformedURLException, which is an
		// IOException, and ImageIO gives null when no reader knows the data.
		return ImageIO.read(new URL(location));
	}

	public void showDocument(URL where)
	{
		showDocument(where, "_self");
	}

	/**
	 * Shows a document: this context has no browser, so it names the document on System.out.
	 */
	public void showDocument(URL where, String target)
	{
		System.out.println("Document " + where + " shown in " + target);
	}
}
