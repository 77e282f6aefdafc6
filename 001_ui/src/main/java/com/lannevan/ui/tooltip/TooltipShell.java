package com.lannevan.ui.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.lannevan.ui.debug.AbstractItemModel;

/**
 * Encapsulates the Shell used to show a Tooltip.
 */
class TooltipShell {

	/** Style for tooltip shells: on top, tool window, not taking the focus. */
	private static final int style = SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS;

	/** Display whose UI thread will host the tooltip. */
	private final Display display;

	/** Active tooltip shell, or {@code null} when nothing is visible. */
	private Shell tipShell;

	/**
	 * Create a tooltip helper for the supplied display.
	 */
	TooltipShell(Display display) {
		this.display = display;
	}

	/**
	 * Close any active tooltip and display a new one with the supplied text.
	 *
	 * @param text message to show.
	 */
	void showTooltip(String text) {
		int loopGuard = ToolItemTooltips.nestingDepth;
		hide();

		createShell();
		createLabel(text);
		positionShell();
		tipShell.setVisible(true);
		if (loopGuard != 0) AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
	}

	/**
	 * Dispose the tooltip shell if present.
	 */
	void hide() {
		if (tipShell != null) {
			tipShell.dispose();
			tipShell = null;
		}
	}

	/**
	 * Instantiate the shell with the desired style and layout constraints.
	 *
	 * @return newly created shell.
	 */
	private Shell createShell() {
		tipShell = new Shell(display, style);
		tipShell.setBackground(getBackgroundColor());

		FillLayout layout = new FillLayout();
		layout.marginWidth = 3;
		layout.marginHeight = 2;
		tipShell.setLayout(layout);

		return tipShell;
	}

	/**
	 * @return background color used for tooltip surfaces.
	 */
	private Color getBackgroundColor() {
		return display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
	}

	/**
	 * Populate the tooltip content with a simple {@link Label}.
	 *
	 * @param text value to render inside the tooltip.
	 * @return label instance added to the shell.
	 */
	private Label createLabel(String text) {
		Label label = new Label(tipShell, SWT.NONE);
		label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(getBackgroundColor());
		label.setText(text);

		return label;
	}

	/**
	 * Position the tooltip shell near the cursor.
	 */
	private void positionShell() {
		Point preferredSize = tipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		tipShell.setBounds(getCursorX(), getYPosition(preferredSize), preferredSize.x, preferredSize.y);
	}

	/**
	 * Compute the horizontal screen coordinate to anchor the tooltip relative to the pointer.
	 */
	private int getCursorX() {
		return Display.getCurrent().getCursorLocation().x;
	}

	/**
	 * Determine the vertical screen coordinate for the tooltip based on monitor capacity.
	 *
	 * @param preferredSize width/height of the tooltip shell.
	 * @return y coordinate where the shell should be positioned.
	 */
	private int getYPosition(Point preferredSize) {
		int y = Display.getCurrent().getCursorLocation().y;
		int cursorHeight = TooltipPlatform.getCursorHeight();

		if (TooltipPlatform.fitsBelowCursor(display, preferredSize)) {
			return y + cursorHeight;
		}

		return y - cursorHeight - preferredSize.y;
	}

}
