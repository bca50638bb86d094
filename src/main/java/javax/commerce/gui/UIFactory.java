/*
 * Builds font and colour styles from a number, making a fresh object on every call.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Font;

import javax.commerce.base.FontStyle;

/**
 * The styles a commerce context hands its widgets, by number. A font style's number is its size
 * in points (black SansSerif); a colour style's number is its share of black in percent (a grey).
 */
public class UIFactory
{
	public FontStyle getFontStyle(int style)
	{
		return new FontStyle(new Font("SansSerif", Font.PLAIN, style), Color.black);
	}

	public Color getColorStyle(int style)
	{
		// Integer maths: style 40 gives 255 * 60 / 100 = 153, a mid grey; 0 gives white and 100
		// black.
		int level = 255 * (100 - style) / 100;
		return new Color(level, level, level);
	}
}
