package com.lannevan.ui.common.util;

import org.eclipse.swt.widgets.Widget;

/**
 * Widget helpers.
 */
public final class Widgets {

    private Widgets() {
    }

    /** @return whether the widget exists and is not disposed */
    public static boolean isLive(Widget widget) {
        return widget != null && !widget.isDisposed();
    }
}
