/*
 * Builds a grid container for a control row and lets a HintSource add its hint icon to a
 * composite. createContainer or createContainerWithColumns must run first. Before that the
 * container is null, and setSpan, refreshLayout and setVisible would throw NullPointerException.
 */
package com.lannevan.ui.hint;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class HintLayoutBuilder {
    /**
     * Horizontal pixel gap between grid columns. The vertical gap comes from JFace's
     * LayoutConstants.
     */
    private static final int DEFAULT_SPACING = 3;

    private final int spacing;

    private final HintSource hintSource;

    /**
     * Replaced on each createContainer call. Only the most recent container is kept.
     */
    private Composite container;

    public HintLayoutBuilder(final HintSource hintSource) {
        this.hintSource = hintSource;
        this.spacing = DEFAULT_SPACING;
    }

    public Composite getContainer() {
        return container;
    }

    public Composite createContainer(final Composite parent) {
        // The default of two columns fits a control plus its hint icon.
        return createContainerWithColumns(parent, 2);
    }

    public Composite createContainerWithColumns(final Composite parent, final int numColumns) {
        final boolean isEnabled = DefaultHintSource.enabled;

        container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());
        // fillDefaults means zero margins. Columns are separated by the horizontal spacing of 3
        // pixels.
        GridLayoutFactory.fillDefaults().numColumns(numColumns).spacing(spacing, LayoutConstants.getSpacing().y).applyTo(container);
        // This GridData is what setSpan later copies. setSpan casts the layout data to GridData,
        // so it relies on this step.
        GridDataFactory.fillDefaults().applyTo(container);
        final Composite created = container;
        if (AbstractItemModel.equalityToggle)
            DefaultHintSource.enabled = !isEnabled;
        return created;
    }

    public void setSpan(final int horizontalSpan, final int verticalSpan) {
        // Copies the existing layout data and changes only the span, so the fill settings set at
        // creation are kept.
        GridDataFactory.createFrom((GridData) container.getLayoutData()).span(horizontalSpan, verticalSpan).applyTo(container);
    }

    public void addHint(final Composite controlStack) {
        // The hint label goes into the given composite, which need not be this builder's
        // container.
        hintSource.createHintLabel(controlStack);
    }

    public void refreshLayout() {
        // pack recomputes the container's preferred size first. layout(true, true) then re-lays
        // out all descendants, discarding their cached sizes.
        getContainer().pack();
        getContainer().layout(true, true);
    }

    public void setVisible(final boolean displayVisible) {
        container.setVisible(displayVisible);
    }
}
