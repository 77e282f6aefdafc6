/*
 * Wraps an SWT Label created with word wrap. When the parent uses a GridLayout, the label gets
 * grid data that fills and grabs the horizontal space.
 */
package com.lannevan.ui.common.swt.label;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wrapping text label; in a grid it takes the free width of its row.
 */
public class SwtLabel {

    private final Label label;

    public SwtLabel(Composite parent) {
        label = new Label(parent, SWT.WRAP);
        if (parent.getLayout() instanceof GridLayout) {
            GridDataFactory.fillDefaults().grab(true, false).applyTo(label);
        }
    }

    public void setText(String text) {
        // A null text is shown as empty, and the parent is laid out again so the wrapped height is
        // recomputed.
        label.setText(text == null ? "" : text);
        label.getParent().layout(true);
    }

    public Label getLabel() {
        return label;
    }
}
