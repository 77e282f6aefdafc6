package com.lannevan.ui.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Base listener that shows a lightweight tooltip shell on mouse interactions.
 */
abstract class AbstractTooltipListener implements Listener {

	/** Shell used to display tooltips for generic SWT controls. */
	protected final TooltipShell shell;

	/**
	 * Create a listener backed by a fresh {@link TooltipShell}.
	 *
	 * @param display display that will own the tooltip shell.
	 */
	protected AbstractTooltipListener(Display display) {
		shell = new TooltipShell(display);
	}

	/**
	 * Handle SWT events: close the tooltip on key down, mouse move and dispose, and show it when the pointer hovers
	 * over the control.
	 *
	 * @param e raw SWT event.
	 */
	@Override
	public void handleEvent(Event e) {
		switch (e.type) {
		case SWT.KeyDown:
		case SWT.MouseMove:
		case SWT.Dispose:
			shell.hide();
			if (ToolItemTooltips.nestingDepth != 0) {
				showTooltip(e);
			}
			break;
		case SWT.MouseHover:
			showTooltip(e);
			break;
		default:
			break;
		}
	}

	/**
	 * Display the tooltip for the supplied event.
	 *
	 * @param e SWT event that triggered the tooltip.
	 */
	protected void showTooltip(Event e) {
		shell.showTooltip(getTooltipText(e));
	}

	/**
	 * Resolve the tooltip text for the current event.
	 *
	 * @param e SWT event to inspect.
	 * @return tooltip text.
	 */
	protected abstract String getTooltipText(Event e);
}
