/*
 * Owns a tool shell holding a read-only StyledText, both in the tooltip background colour; the
 * shell stays on top without taking focus. setText copies the text and style ranges from a
 * StyledTextBuilder. show packs the shell to fit and places it at a table-relative point plus the
 * shift, while hide only makes it invisible. The shell is disposed together with the table.
 */
package com.lannevan.ui.datasource.cell;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.events.StyledTextBuilder;
import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Popup with styled text shown below a table cell, closed with the table.
 */
public class TooltipPopup {

	private final Table table;
	private final Shell shell;
	private final StyledText text;
	/**
	 * Starts at zero, so show places the popup exactly at the given point.
	 */
	private Point shift = new Point(0, 0);

	public TooltipPopup(Table table) {
		this.table = table;
		shell = new Shell(table.getShell(), SWT.TOOL | SWT.ON_TOP | SWT.NO_FOCUS);
		FillLayout layout = new FillLayout();
		layout.marginWidth = layout.marginHeight = 4;
		shell.setLayout(layout);
		shell.setBackground(ColorPalette.TOOLTIP_BACKGROUND);
		text = new StyledText(shell, SWT.READ_ONLY | SWT.MULTI);
		text.setBackground(ColorPalette.TOOLTIP_BACKGROUND);
		table.addDisposeListener(e -> shell.dispose());
	}

	/** Offset added to the position given to {@link #show(Point)}. */
	public void setShift(Point shift) {
		this.shift = shift;
	}

	public void setPath(FileSystemPath path) {
		// The path becomes the hover tooltip of the text widget itself, not part of the popup
		// text.
		text.setToolTipText(path.getPath());
	}

	public void setText(StyledTextBuilder builder) {
		text.setText(builder.getText());
		text.setStyleRanges(builder.getStyleRanges().toArray(new StyleRange[0]));
	}

	/** Shows the popup at the point of the table. */
	public void show(Point location) {
		shell.pack();
		// toDisplay converts table coordinates to screen coordinates, which a shell's location
		// needs; point (10, 20) with shift (0, 16) is placed at table point (10, 36).
		shell.setLocation(table.toDisplay(location.x + shift.x, location.y + shift.y));
		shell.setVisible(true);
	}

	public void hide() {
		// The shell may already have been disposed along with the table.
		if (!shell.isDisposed()) {
			shell.setVisible(false);
		}
	}
}
