/*
 * Configures one column of a JFace TableViewer through chained calls. The constructor adds a
 * TableViewerColumn with the given alignment style, and each setter changes the underlying SWT
 * TableColumn and returns the builder. getViewerColumn then hands back the viewer column for
 * further setup.
 */
package com.lannevan.ui.colors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.widgets.TableColumn;

public class TableColumnBuilder {

    private TableViewerColumn viewerColumn;
    private TableColumn column;

    public TableColumnBuilder( TableViewer viewer, int headerAlignment) {
        viewerColumn = new TableViewerColumn(viewer, headerAlignment);
        column = viewerColumn.getColumn();
    }

    public TableColumnBuilder setHeaderText( String headerText) {
        column.setText(headerText);
        return this;
    }

    public TableColumnBuilder setWidth(int width) {
        column.setWidth(width);
        return this;
    }

    public TableColumnBuilder makeMoveable() {
        column.setMoveable(true);
        return this;
    }

    public TableColumnBuilder makeFixed() {
        column.setMoveable(false);
        return this;
    }

    /**
     * makeResizable and enableResize have the same effect.
     */
    public TableColumnBuilder makeResizable() {
        column.setResizable(true);
        return this;
    }

    public TableColumnBuilder enableResize() {
        column.setResizable(true);
        return this;
    }

    public TableColumnBuilder setAlignment(int alignment) {
        column.setAlignment(alignment);
        return this;
    }

    public TableViewerColumn getViewerColumn() {
        return viewerColumn;
    }
}
