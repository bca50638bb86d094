/*
 * Holds one font and one colour as a fixed pair, set once by the constructor with no null check;
 * UIFactory builds these for its font styles.
 */
package javax.commerce.base;

import java.awt.Color;
import java.awt.Font;

/**
 * A text style of the user interface: a font and the colour to draw it in.
 */
public class FontStyle
{
	private final Font font;
	private final Color color;

	public FontStyle(Font font, Color color)
	{
		this.font = font;
		this.color = color;
	}

	public Font getFont()
	{
		return font;
	}

	public Color getColor()
	{
		return color;
	}
}
