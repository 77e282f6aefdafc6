/*
 * Disposes a font when the widget this listener is attached to is disposed, because SWT fonts hold
 * system resources that garbage collection does not release.
 */
package com.lannevan.ui.application.h;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

class FontDisposeListener implements DisposeListener {
    final WelcomePage page;
    private final Font font;

    FontDisposeListener(WelcomePage welcomePage, Font font2) {
        page = welcomePage;
        font = font2;
    }
    @Override
    public void widgetDisposed(DisposeEvent e) {
        font.dispose();
    }

}
