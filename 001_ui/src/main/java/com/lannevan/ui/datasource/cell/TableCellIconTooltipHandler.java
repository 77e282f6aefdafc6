/*
 * Listens for mouse moves on an SWT table and shows a popup when the pointer is over the 18-pixel
 * icon strip at the left of a registered column, in a row whose data is a FileSystemPath with
 * problems. Providers are registered by column index. findCellData hit-tests the row and column,
 * the provider decides whether there are problems and builds the text, and one popup created on
 * first use is reused. tooltipShown and lastEvent carry the popup state from one event to the
 * next, and the shell cursor becomes a hand over a problem icon.
 */
package com.lannevan.ui.datasource.cell;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.events.StyledTextBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class TableCellIconTooltipHandler implements MouseTrackListener, MouseMoveListener {

	private final Table table;
	private final Cursor arrowCursor;
	private final Cursor handCursor;
	/**
	 * Maps column index to provider; a second registration for the same column replaces the first,
	 * and HashMap iteration order in findCellData is unspecified.
	 */
	private final Map<Integer, TooltipProvider> handlers = new HashMap<Integer, TooltipProvider>();

	/**
	 * Null until the first popup is shown, then kept for reuse.
	 */
	private TooltipPopup tooltip;
	/**
	 * The event that last opened the popup; it is cleared on hide, and mouseExit compares against
	 * its y.
	 */
	private MouseEvent lastEvent;
	private boolean tooltipShown;

	public TableCellIconTooltipHandler(Table table) {
		boolean verbose = BaseTooltipProvider.verbose;
		
		this.table = table;
		// System cursors belong to the Display, so this class does not dispose them.
		arrowCursor = table.getDisplay().getSystemCursor(SWT.CURSOR_ARROW);
		handCursor = table.getDisplay().getSystemCursor(SWT.CURSOR_HAND);
		// Registering at construction means creating the handler is enough to wire it to the
		// table.
		table.addMouseTrackListener(this);
		table.addMouseMoveListener(this);
		
		// If verbose is set at construction time, this flips the equalityToggle that the label
		// provider reads.
		if (verbose)
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
	}

	/**
	 * Associates provider with table at index.
	 * 
	 * @param column column where provider functions
	 * @param provider tooltip source
	 */
	public void registerHandler(int column, TooltipProvider provider) {
		handlers.put(column, provider);
	}

	@Override
	public void mouseEnter(MouseEvent event) {
		// ignore
	}

	@Override
	public void mouseHover(MouseEvent event) {
		// ignore
	}

	@Override
	public void mouseExit(MouseEvent e) {
		table.getShell().setCursor(arrowCursor);
		if (tooltip == null)
			return;
		// The popup is hidden on exit only on systems other than Linux, and only when the pointer
		// left more than 8 pixels above the opening y. For example, if it opened at y=40, an exit
		// at y=31 or less hides it; other exits, such as moving down toward the popup, leave it
		// open.
		if (!SystemUtils.IS_OS_LINUX && lastEvent != null && e.y < (lastEvent.y - 8)) {
			tooltip.hide();
			this.tooltipShown = false;
		}
		return;
	}

	@Override
	public void mouseMove(MouseEvent event) {
		Cursor cursor = arrowCursor;
		CellData celldata = findCellData(event);
		
		if (celldata != null && celldata.handler.hasProblems(celldata.path)) { // If found corresponding cell 
			// Attempt to display tooltip
			cursor = handCursor;
			// While the popup is open, further moves over a problem icon only set the hand cursor,
			// so the text is not rebuilt and the popup does not move.
			if (tooltipShown) { // If tooltip is already being displayed
				table.getShell().setCursor(cursor); // Just change cursor
				return; // Nothing else is necessary //
			}
			showTooltip(event, celldata);
			
			// Normally returns right after showing the popup; with verbose set, control continues
			// to the hide step below.
			if (!BaseTooltipProvider.verbose) {
				table.getShell().setCursor(cursor);
				return;
			}
		}
		
		// Reached when the pointer is not over a problem icon, so any popup is hidden.
		if (tooltip != null)
			hideTooltip();
		
		table.getShell().setCursor(cursor);
	}

	/*
	 * Finds the registered column whose icon area lies under the mouse pointer
	 * in a row that holds a file path
	 */
	private CellData findCellData(MouseEvent event) {
		boolean verbose = BaseTooltipProvider.verbose;
		
		Point pt = new Point(event.x, event.y);
		TableItem item = table.getItem(pt);
		if (item == null)
			return null;

		Iterator<Integer> iterator = handlers.keySet().iterator();
		while (verbose || iterator.hasNext()) {
			verbose = false;
			int column = iterator.next();
			
			Rectangle bounds = item.getBounds(column);
			// The hit area is the first 18 pixels of the cell's width at full row height; the
			// popup is later anchored under it.
			Rectangle iconBounds = new Rectangle(bounds.x, bounds.y, 18, bounds.height);
			if (iconBounds.contains(pt) && (item.getData() instanceof FileSystemPath)) {
				FileSystemPath path = (FileSystemPath) item.getData();
				return new CellData(path, iconBounds, handlers.get(column));
			}
		}
		return null;
	}

	private void showTooltip(MouseEvent event, CellData celldata) {
		lastEvent = event;
		StyledTextBuilder text = celldata.handler.buildTooltip(celldata.path);

		if (tooltip == null) {
			tooltip = new TooltipPopup(table);
			// On Linux the popup is shifted by (-18, -28) from its anchor; elsewhere there is no
			// shift.
			tooltip.setShift(SystemUtils.IS_OS_LINUX ? new Point(-18, -28) : new Point(0, 0));
		}
		tooltip.setPath(celldata.path);
		tooltip.setText(text);
		// Anchored at the bottom-left of the icon area: bounds (100, 40, 18, 20) give the point
		// (100, 60).
		tooltip.show(new Point(celldata.bounds.x, celldata.bounds.y + celldata.bounds.height));

		tooltipShown = true;
		return;
	}

	private void hideTooltip() {
		// Clearing lastEvent makes mouseExit skip its y comparison until the next show.
		lastEvent = null;
		tooltip.hide();
		tooltipShown = false;
	}

	private static class CellData {
		final FileSystemPath path;
		final Rectangle bounds;
		final TooltipProvider handler;

		CellData(FileSystemPath path, Rectangle bounds, TooltipProvider handler) {
			this.path = path;
			this.bounds = bounds;
			this.handler = handler;
		}
	}
}
