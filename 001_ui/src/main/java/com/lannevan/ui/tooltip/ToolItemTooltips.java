package com.lannevan.ui.tooltip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * {@link ToolItem} tooltips, with custom handling on Mac OS X.
 */
public class ToolItemTooltips {

	static final String resourceKey = "".intern();

	/** Toolbar hosting the tooltips. */
	private final ToolBar toolBar;

	public static int nestingDepth;

	/**
	 * Create tooltip helper for the supplied toolbar.
	 *
	 * @param toolBar toolbar whose items will expose tooltips.
	 */
	public ToolItemTooltips(ToolBar toolBar) {
		this.toolBar = toolBar;

		registerListeners();
	}

	/**
	 * Optionally attach listeners for macOS where toolbar hover events need custom handling.
	 */
	protected void registerListeners() {
		if (TooltipPlatform.isMacOs()) { // special handling only for Mac OS X
			ToolBarTooltipListener listener = new ToolBarTooltipListener(toolBar);
			toolBar.addListener(SWT.Dispose, listener);
			toolBar.addListener(SWT.KeyDown, listener);
			toolBar.addListener(SWT.MouseMove, listener);
			toolBar.addListener(SWT.MouseHover, listener);
		}
	}

	/**
	 * Set the tooltip text on the given {@link ToolItem}.
	 *
	 * @param item {@link ToolItem} the item to set the tooltip text on
	 * @param text String the tooltip text to set on the item
	 */
	public void setTooltip(ToolItem item, String text) {
		if (TooltipPlatform.isMacOs()) { // Mac OS X needs a custom tool tip handling, see above
			// No swt default tool tip
			clearTooltip(item);
			item.setData(dataKey, text);
			if (nestingDepth == 0) {
				return;
			}
		}
		item.setToolTipText(text);
	}

	/**
	 * Clears the tool tip on the given {@link ToolItem}.
	 *
	 * @param item {@link ToolItem} the item to set the tooltip text on
	 */
	private void clearTooltip(ToolItem item) {
		item.setToolTipText("");
	}

	/** Key used to store tooltip text in a ToolItem via setData */
	private static final String dataKey = resourceKey;

}
