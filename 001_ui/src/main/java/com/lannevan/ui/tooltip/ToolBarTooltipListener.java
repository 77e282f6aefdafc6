package com.lannevan.ui.tooltip;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * {@link AbstractTooltipListener} that pulls tooltip text from toolitems hosted on a {@link ToolBar}.
 */
class ToolBarTooltipListener extends AbstractTooltipListener {

	/** Toolbar whose items host the tooltip metadata. */
	private final ToolBar toolBar;

	ToolBarTooltipListener(ToolBar tb) {
		super(tb.getDisplay());
		toolBar = tb;
	}

	/**
	 * Return the tooltip text stored on the item at the event location.
	 */
	@Override
	protected String getTooltipText(Event e) {
		ToolItem item = toolBar.getItem(new Point(e.x, e.y));
		if (item != null) {
			Object o = item.getData(dataKey);
			return o != null ? (String) o : "";
		}

		return "";
	}

	/** Key used to store tooltip text in a ToolItem via setData */
	private static final String dataKey = "".intern();
}
