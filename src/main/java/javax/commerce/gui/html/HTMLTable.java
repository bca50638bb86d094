/*
 * Lays out a grid of AWT labels by hand. The table is centred and takes widthPercent of the panel,
 * each column takes its percent of that width, and each row is as tall as its tallest label.
 * doLayout and paint use the same centring, so the labels sit inside the drawn frame, and
 * getPreferredSize runs the same sums backwards. Link cells find the enclosing CWSimpleHTMLPanel
 * when they are clicked.
 */
package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A table of text cells on a page. It takes its share of the page's width, each column its share
 * of the table's, and each row the height of its tallest cell.
 */
public class HTMLTable extends Panel
{
	private final Label[][] cells;
	private final int[] columnPercent;
	private final int widthPercent, border, inset;

	/**
	 * font and color: for cells without their own. border: the frame's thickness; spacing and
	 * padding: the room kept around each cell's text.
	 */
	public HTMLTable(int rows, int cols, int widthPercent, Font font, Color color, int border, int spacing, int padding)
	{
		// No layout manager is set; doLayout below places every cell.
		super(null);
		setFont(font);
		setForeground(color);
		this.widthPercent = widthPercent;
		this.border = border;
		this.inset = spacing + padding;
		cells = new Label[rows][cols];
		columnPercent = new int[cols];
		for (int c = 0; c < cols; c++)
			columnPercent[c] = 100 / cols;
		for (Label[] row : cells)
			for (int c = 0; c < cols; c++)
				add(row[c] = new Label());
	}

	public void setColumnPercentWidth(int col, int percent)
	{
		columnPercent[col] = percent;
	}

	public void setCell(int row, int col, int align, String text, Font font)
	{
		setCell(row, col, align, text, font, null);
	}

	/**
	 * align: Label.LEFT, CENTER or RIGHT. A null font or color is the table's.
	 */
	public void setCell(int row, int col, int align, String text, Font font, Color color)
	{
		Label cell = cells[row][col];
		cell.setAlignment(align);
		cell.setText(text);
		cell.setFont(font);
		cell.setForeground(color);
	}

	/**
	 * Makes the cells from (row, col) through (row + rows, col + cols) a link: a click on one shows
	 * the page named target of the panel the table is on.
	 */
	public void defineTextLink(int row, int col, int rows, int cols, String target)
	{
		// Both bounds are inclusive, so rows = 0 and cols = 0 make a single cell a link.
		for (int r = row; r <= row + rows; r++)
			for (int c = col; c <= col + cols; c++) {
				cells[r][c].setForeground(Color.blue);
				cells[r][c].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				cells[r][c].addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						// getParent is the table's; it is walked up to the nearest
						// CWSimpleHTMLPanel, and with none above, the click does nothing.
						Container panel = getParent();
						while (panel != null && !(panel instanceof CWSimpleHTMLPanel))
							panel = panel.getParent();
						if (panel != null)
							((CWSimpleHTMLPanel) panel).setLink(target);
					}
				});
			}
	}

	public Dimension getPreferredSize()
	{
		int width = 0, height = 2 * border;
		for (Label[] row : cells) {
			height += rowHeight(row) + 2 * inset;
			for (int c = 0; c < row.length; c++)
				width = Math.max(width, (row[c].getPreferredSize().width + 2 * inset) * 100 / columnPercent[c]);
		}
		return new Dimension((width + 2 * border) * 100 / widthPercent, height);
	}

	public void doLayout()
	{
		int width = getWidth() * widthPercent / 100 - 2 * border;
		int y = border;
		for (Label[] row : cells) {
			int height = rowHeight(row);
			// Centres the inner width: a 400-pixel panel at 50 percent with border 2 has width 196
			// and starts at 102, just inside the frame that paint draws from 100.
			int x = (getWidth() - width) / 2;
			for (int c = 0; c < row.length; c++) {
				int w = width * columnPercent[c] / 100;
				row[c].setBounds(x + inset, y + inset, w - 2 * inset, height);
				x += w;
			}
			y += height + 2 * inset;
		}
	}

	public void paint(Graphics g)
	{
		int width = getWidth() * widthPercent / 100;
		for (int i = 0; i < border; i++)
			g.drawRect((getWidth() - width) / 2 + i, i, width - 1 - 2 * i, getHeight() - 1 - 2 * i);
	}

	private static int rowHeight(Label[] row)
	{
		int height = 0;
		for (Label cell : row)
			height = Math.max(height, cell.getPreferredSize().height);
		return height;
	}
}
