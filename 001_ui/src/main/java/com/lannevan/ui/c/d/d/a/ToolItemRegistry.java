package com.lannevan.ui.c.d.d.a;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tool items and controls that are disabled while a host form is locked (e.g. during a connection test).
 */
public enum ToolItemRegistry {
	INSTANCE;

	private final List<Widget> widgets = new CopyOnWriteArrayList<>();

	public void register(ToolItem item) {
		add(item);
	}

	public void register(Control control) {
		add(control);
	}

	private void add(Widget widget) {
		widgets.add(widget);
		widget.addDisposeListener(e -> widgets.remove(widget));
	}

	/** Enables or disables every registered widget that is still alive. */
	public void enableControls(boolean enabled) {
		for (Widget widget : widgets) {
			if (widget instanceof ToolItem && !widget.isDisposed()) {
				((ToolItem) widget).setEnabled(enabled);
			} else if (widget instanceof Control && !widget.isDisposed()) {
				((Control) widget).setEnabled(enabled);
			}
		}
	}
}
