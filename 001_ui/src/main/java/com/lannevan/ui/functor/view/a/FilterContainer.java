/*
 * Creates a row composite inside a given parent, laid out as a six-column grid with unequal column
 * widths, and keeps the filter view built for that row. Callers put controls into getContainer(),
 * attach the view with setFilterComposite, and can then toggle the view, empty the row or dispose
 * it.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.view.layout.ProfileLayoutSizes;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Holds the composite of a filter row and the filter view placed in it.
 */
public class FilterContainer {
    private Composite container;
    /**
     * Null until setFilterComposite is called, and setVisible does nothing while it is null.
     */
    private FilterView filterComposite;

    public FilterContainer(Composite container) {
        createContainer(container);
    }

    private void createContainer(Composite container) {
        this.container = new Composite(container, SWT.NONE);
        GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(6).spacing(ProfileLayoutSizes.getSpacing()).applyTo(this.container);
        // The row grabs extra width but not extra height, and sits at the top of its cell.
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).applyTo(this.container);
    }

    public Composite getContainer() {
        return container;
    }

    public FilterView getFilterComposite() {
        return filterComposite;
    }

    public void setFilterComposite(FilterView filterComposite) {
        this.filterComposite = filterComposite;
    }

    public void setVisible(boolean visible) {
        if (filterComposite != null) {
            filterComposite.setVisible(visible);
        }
    }

    /**
     * Disposes each child but keeps the row composite, so new controls can be added to it again.
     */
    public void clearChildren() {
        for (Control child : container.getChildren()) {
            child.dispose();
        }
    }

    public void dispose() {
        this.container.dispose();
    }
}
