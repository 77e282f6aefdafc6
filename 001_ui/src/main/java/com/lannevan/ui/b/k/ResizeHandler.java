package com.lannevan.ui.b.k;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Fills the area an embedded frame gains when it grows with the background colour, so that no garbage shows
 * until Swing has repainted it.
 */
class ResizeHandler extends ControlAdapter {

    private Rectangle previous;

    @Override
    public void controlResized(ControlEvent event) {
        Composite composite = (Composite) event.widget;
        Rectangle area = composite.getClientArea();
        if (previous != null && (area.width > previous.width || area.height > previous.height)) {
            GC gc = new GC(composite);
            try {
                if (area.height > previous.height) {
                    gc.fillRectangle(area.x, previous.height, area.width, area.height - previous.height);
                }
                if (area.width > previous.width) {
                    gc.fillRectangle(previous.width, area.y, area.width - previous.width, area.height);
                }
            } finally {
                gc.dispose();
            }
        }
        previous = area;
    }
}
