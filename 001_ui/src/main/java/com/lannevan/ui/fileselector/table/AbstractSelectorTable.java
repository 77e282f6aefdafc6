/*
 * Base for the file selector's tables: it owns a TableViewer made from the parent and style, and
 * keeps the location selection model. A subclass calls initialize from its constructor. That call
 * sets the header, then the subclass's buildLayout adds columns and populateTable sets the
 * content. Subclasses read the viewer and model through the getters.
 */
package com.lannevan.ui.fileselector.table;

import com.lannevan.ui.c.e.b.LocationSelectionModel;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;

/**
 * Table of paths of the file selector over the location selection model; subclasses build the
 * columns and give the rows.
 */
public abstract class AbstractSelectorTable {

    private final TableViewer viewer;

    private final int tableStyle;

    private final LocationSelectionModel model;

    protected AbstractSelectorTable(Composite parent, int tableStyle, LocationSelectionModel model) {
        // The viewer is created before any subclass code runs, so buildLayout and populateTable
        // can already use getViewer().
        this.viewer = new TableViewer(parent, tableStyle);
        this.tableStyle = tableStyle;
        this.model = model;
    }

    /** Builds the columns and fills the table; the header shows when asked. */
    protected void initialize(boolean headerVisible) {
        getTable().setHeaderVisible(headerVisible);
        buildLayout();
        populateTable();
    }

    protected abstract void buildLayout();

    protected abstract void populateTable();

    /**
     * Each column is left-aligned and has a fixed start width. It cannot be moved, which keeps the
     * column order that the label providers expect.
     */
    protected TableViewerColumn createColumn(String title, int width) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.getColumn().setMoveable(false);
        return column;
    }

    public TableViewer getViewer() {
        return viewer;
    }

    public Table getTable() {
        return viewer.getTable();
    }

    public Control getControl() {
        return viewer.getControl();
    }

    public LocationSelectionModel getModel() {
        return model;
    }

    public int getTableStyle() {
        return tableStyle;
    }

    public void refresh() {
        viewer.refresh();
    }
}
