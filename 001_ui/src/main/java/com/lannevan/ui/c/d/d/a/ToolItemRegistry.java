package com.lannevan.ui.c.d.d.a;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tool items and controls of the host and sources forms that are disabled while a host form is locked.
 */
public enum ToolItemRegistry {
    INSTANCE;

    private final List<Widget> widgets = new ArrayList<>();

    public void register(final ToolItem item) {
        add(item);
    }

    public void register(final Control control) {
        add(control);
    }

    private void add(final Widget widget) {
        widgets.add(widget);
        widget.addDisposeListener(e -> widgets.remove(widget));
    }

    public void enableControls(final boolean enabled) {
        for (final Widget widget : widgets) {
            if (widget instanceof ToolItem) {
                ((ToolItem) widget).setEnabled(enabled);
            } else {
                ((Control) widget).setEnabled(enabled);
            }
        }
    }
}
