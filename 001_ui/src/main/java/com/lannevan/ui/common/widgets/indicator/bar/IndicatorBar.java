package com.lannevan.ui.common.widgets.indicator.bar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Horizontal bar holding indicator buttons side by side. Unless flat, a border is drawn around it.
 */
public class IndicatorBar extends Composite {

    private final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
    private boolean flat;

    public IndicatorBar(Composite parent, int style) {
        super(parent, style);
        layout.center = true;
        setLayout(layout);
        addPaintListener(event -> {
            if (!flat) {
                Rectangle area = getClientArea();
                event.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                event.gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);
            }
        });
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
        redraw();
    }

    /** Sets the space between the indicators, in pixels. */
    public void setSpacing(int spacing) {
        layout.spacing = spacing;
        layout(true);
    }
}
