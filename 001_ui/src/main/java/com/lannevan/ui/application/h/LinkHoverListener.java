/*
 * Gives a link a hover effect. Entering shows the hand cursor on both the source control and the
 * destination composite and recolours the destination's parent. Leaving restores the default
 * cursor and the colour passed in.
 */
package com.lannevan.ui.application.h;

import com.lannevan.ui.labels.ColorPalette;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class LinkHoverListener extends MouseTrackAdapter {
    final WelcomePage page;
    private final Control source;
    private final Cursor handCursor;
    private final Composite destination;
    private final Cursor defaultCursor;
    private final Color color;

    LinkHoverListener(WelcomePage welcomePage, Control control,
            Cursor cursor, Composite composite, Cursor cursor2,
            Color color2) {
        super();
        page = welcomePage;
        source = control;
        handCursor = cursor;
        destination = composite;
        defaultCursor = cursor2;
        color = color2;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        source.setCursor(handCursor);
        destination.setCursor(handCursor);
        // The background before hovering is not read back, so mouseExit relies on the color passed
        // to the constructor matching what the parent had.
        destination.getParent().setBackground(ColorPalette.getColor(1));
    }

    @Override
    public void mouseExit(MouseEvent e) {
        source.setCursor(defaultCursor);
        destination.setCursor(defaultCursor);
        destination.getParent().setBackground(color);
    }
}
