/*
 * Shows text in one column of AWT labels, rebuilt whenever the multiline setting changes.
 */
package javax.commerce.gui;

import java.awt.GridLayout;
import java.awt.Label;

/**
 * A line of text, or several: a multiline label shows each line of its text on its own, broken
 * between words where a line is longer than COLUMNS characters. Like Label, it takes null for
 * no text.
 */
public class CWLabel extends CWidget
{
	private static final int COLUMNS = 60;
	private final String text;

	public CWLabel(String text)
	{
		setLayout(new GridLayout(0, 1));
		this.text = text == null ? "" : text;
		setMultiline(false);
	}

	public void setMultiline(boolean multiline)
	{
		removeAll();
		if (!multiline) {
			add(new Label(text));
			return;
		}
		for (String line : text.split("\n")) {
			int cut;
			// lastIndexOf searches back from index 60, so a 70-character line whose last space
			// there is at 55 gives a 55-character label and carries on with the trimmed rest; a
			// line with no space past index 0 stays whole.
			while (line.length() > COLUMNS && (cut = line.lastIndexOf(' ', COLUMNS)) > 0) {
				add(new Label(line.substring(0, cut)));
				line = line.substring(cut).trim();
			}
			add(new Label(line));
		}
	}
}
