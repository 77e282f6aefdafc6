package com.lannevan.ui.tooltip;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Tooltip listener that always shows the same text.
 */
class ConstantTooltipListener extends AbstractTooltipListener {

	/** Message text that will always be rendered when this listener fires. */
	private final String text;

	/**
	 * Create a listener that displays the provided text.
	 *
	 * @param display display that owns the tooltip shell.
	 * @param text message to show.
	 */
	ConstantTooltipListener(Display display, String text) {
		super(display);
		this.text = text;
	}

	/**
	 * Always return the configured text regardless of the event payload.
	 */
	@Override
	protected String getTooltipText(Event e) {
		return text;
	}

}
