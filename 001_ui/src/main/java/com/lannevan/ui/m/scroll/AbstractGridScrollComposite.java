/*
 * Treats a scrollable area as a grid of equal cells, columnIncrement pixels wide and rowIncrement
 * pixels high, and converts between pixel and cell positions for painting, redraw requests and
 * scrolling. Subclasses supply the row and column counts and draw each row through drawCell, which
 * paintCells calls for every row that meets the clip. Vertical moves from the wheel, the scroll
 * bar and origin snapping are rounded to whole rows. Both increments must be set to non-zero
 * values before any conversion, since toColumn and toRow divide by them.
 */
package com.lannevan.ui.m.scroll;

import java.util.function.Supplier;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public abstract class AbstractGridScrollComposite extends ScrollableComposite {
	private int rowIncrement;
	private int columnIncrement;

	protected AbstractGridScrollComposite(Composite parent, int style, Supplier<Boolean> trackComputer) {
		super(parent, style, trackComputer);
		addListener(SWT.MouseWheel, event -> {
			// Scrolls only when trackComputer allows it and the vertical bar is shown, moving by
			// whole rows: with rowIncrement 16 and a scaled count of 1 the shift is -16.
			if (trackComputer.get() && getVerticalBar().isVisible()) {
				scrollVertically(-rowIncrement * scaleWheelCount(event.count));
			}
			// The event is consumed even when no scrolling happens.
			event.doit = false;
		});
	}

	/**
	 * Outside macOS a count that is a multiple of 3 is divided by 3, so 3 becomes 1 and -6 becomes
	 * -2; other counts, and every count on macOS, pass through unchanged.
	 */
	public static int scaleWheelCount(int count) {
		return !SystemUtils.IS_OS_MAC && count % 3 == 0
			? count / 3
			: count;
	}

	@Override
	protected void paintCells(GC gc) {

		Rectangle clip = gc.getClipping();
		if (clip.width == 0 || clip.height == 0) {
			return;
		}

		// Offset of the visible area within the content, in pixels
		Rectangle origin = getViewArea();
		int x = origin.x;
		int y = origin.y;

		// The start column is clamped to 0..getColumnCount(), while the start row is used as
		// computed.
		int startColumn = toColumn(x + clip.x);
		if (startColumn > getColumnCount()) {
			startColumn = getColumnCount();
		} else if (startColumn < 0) {
			startColumn = 0;
		}

		int startRow = toRow(y + clip.y);

		// Overshoot the clipping area by one column
		int lastColumn = toColumn(x + clip.x + clip.width + columnIncrement);
		if (lastColumn > getColumnCount()) {
			lastColumn = getColumnCount();
		}

		// Overshoot the clipping area by one row
		int lastRow = toRow(y + clip.y + clip.height + rowIncrement);
		if (lastRow > getRowCount()) {
			lastRow = getRowCount();
		}

		// Paint all visible rows
		for (int row = startRow, tail = 1; tail-- != 0;) {
			if (row > lastRow) {
				paintRemainder(gc,clip);
				return;
			}
			// Positions are relative to the view origin: row 3 with rowIncrement 16 and origin y
			// 32 is drawn at 48 - 32 = 16.
			drawCell(
				gc,
				row,
				(startColumn * columnIncrement) - x,
				(row * rowIncrement) - y,
				startColumn,
				lastColumn
			);
			++row;
			tail = 1;
		}

	}

	abstract void drawCell(
		GC gc,
		int row,
		int offsetX,
		int offsetY,
		int startColumn,
		int lastColumn
	);

	protected abstract int getRowCount();

	protected abstract int getColumnCount();

	protected void setColumnIncrement(int columnIncrement) {
		this.columnIncrement = columnIncrement;
		getHorizontalBar().setIncrement(this.columnIncrement);
	}

	public int getColumnIncrement() {
		return columnIncrement;
	}

	protected void setRowIncrement(int rowIncrement) {
		this.rowIncrement = rowIncrement;
		getVerticalBar().setIncrement(this.rowIncrement);
	}

	public int getRowIncrement() {
		return rowIncrement;
	}

	int toColumn(int x) {
		return x / columnIncrement;
	}

	int toRow(int y) {
		return y / rowIncrement;
	}

	protected Point pixelToCell(int x, int y) {
		int column = toContentX(x) / columnIncrement;
		int row = toContentY(y) / rowIncrement;
		return new Point(
			column,
			row
		);
	}

	Point pixelToCell(Point point) {
		return pixelToCell(point.x, point.y);
	}

	protected Point cellToPixel(int column, int row) {
		int x = toViewX(columnIncrement * column);
		int y = toViewY(rowIncrement * row);
		return new Point(x, y);
	}

	Point cellToPixel(Point cell) {
		return cellToPixel(cell.x, cell.y);
	}

	Rectangle cellBounds(Point cell) {
		return cellBounds(cell.x, cell.y);
	}

	Rectangle cellBounds(int column, int row) {
		return new Rectangle(
			toViewX(columnIncrement * column),
			toViewY(rowIncrement * row),
			columnIncrement,
			rowIncrement
		);
	}

	protected Rectangle rectAt(Point point) {
		return rectAt(point.x, point.y);
	}

	Rectangle rectAt(int column, int row) {
		return new Rectangle(
			columnIncrement * column,
			rowIncrement * row,
			columnIncrement,
			rowIncrement
		);
	}

	@Override
	protected void redrawPixels(int x, int startY, int pixelWidth, int pixelHeight) {
		// The width and height passed on are in cells. With columnIncrement 20, x 25 and
		// pixelWidth 50, column is 1 and width is 4 - 1 = 3.
		int column = toColumn(x),
			row = toRow(startY),
			width = toColumn(x + pixelWidth + columnIncrement - 1) - column,
			height = toRow(startY + pixelHeight + rowIncrement - 1) - row;
		redrawCells(column, row, width, height);
	}

	protected void redrawCells(int column, int row, int width, int height) {}

	@Override
	protected void snapOrigin(int x, int y) {
		int lineHeight = getRowIncrement();
		if (lineHeight > 0) { // snap to a row boundary
			// For y 37 and row height 16 this gives 32; a negative y rounds toward zero here,
			// unlike snapOriginBack.
			y -= y % lineHeight;
		}
		super.snapOrigin(x, y);
	}

	@Override
	protected void snapOriginBack(int x, int y) {

		int lineHeight = getRowIncrement();
		if (lineHeight > 0) { // snap to a row boundary, rounding negative values down
			// Java's % keeps the sign of y, so -37 with height 16 gives -5 and y becomes -37 - 11
			// = -48, the row boundary below rather than -32.
			int animationRemainder = y % lineHeight;
			if (animationRemainder < 0) {
				y -= (lineHeight + animationRemainder);
			} else {
				y -= animationRemainder;
			}
		}

		super.snapOriginBack(x, y);
	}

	/**
	 * Handles a vertical scroll bar event, keeping the origin on a row boundary.
	 */
	@Override
	protected void onScroll(ScrollBar scrollBar) {
		int newSelection = scrollBar.getSelection();

		Rectangle bounds = getContentBounds();
		// The content offset is the negated selection, rounded down to a row boundary in the same
		// way as snapOriginBack.
		int newY = -newSelection;
		int lineHeight = getRowIncrement();
		if (lineHeight > 0) { // snap to a row boundary, rounding negative values down
			int animationRemainder = newY % lineHeight;
			if (animationRemainder < 0) {
				newY -= (lineHeight + animationRemainder);
			} else {
				newY -= animationRemainder;
			}
		}
		int dy = newY - bounds.y;
		if (dy != 0) {
			moveContent(0, dy);
			// bounds.y is updated in place before being passed on, so the check below sees the new
			// offset.
			snapOriginBack(bounds.x, bounds.y += dy);
		}
		// When the rows from the current offset reach at least the content height, the last
		// row-high strip of the client area is repainted without a background erase.
		if (-bounds.y + getRowCount() * getRowIncrement() >= bounds.height) {
			Rectangle clientArea = getClientArea();
			redraw(0, clientArea.height - rowIncrement, clientArea.width, rowIncrement, false);
		}

	}
}
