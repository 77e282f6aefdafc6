package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.c.e.b.LocationSelectionModel;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;

/**
 * Name column of the file table: the file name (the path below the selected folder in a recursive
 * listing) with the icon of its type; unreadable files are greyed.
 */
public class FilePathColumnLabelProvider extends ColumnLabelProvider {

    private final Table table;

    private final LocationSelectionModel model;

    private final FileIconProvider icons;

    public FilePathColumnLabelProvider(Table table, LocationSelectionModel model) {
        this.table = table;
        this.model = model;
        this.icons = new FileIconProvider(table);
    }

    @Override
    public String getText(Object element) {
        if (!(element instanceof FileSystemPath)) {
            return "";
        }
        FileSystemPath path = (FileSystemPath) element;
        FileSystemPath root = model.getSelectedPathWithoutWildcards();
        if (model.isBusy() && root != null && path.getPath().startsWith(root.getPath())) {
            String relative = path.getPath().substring(root.getPath().length());
            return relative.replaceFirst("^[/\\\\]+", "");
        }
        return path.getFileName();
    }

    @Override
    public Image getImage(Object element) {
        return element instanceof FileSystemPath ? icons.getIcon((FileSystemPath) element) : null;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof FileSystemPath && !((FileSystemPath) element).isReadable()) {
            return table.getDisplay().getSystemColor(SWT.COLOR_GRAY);
        }
        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        return element instanceof FileSystemPath ? ((FileSystemPath) element).getPath() : null;
    }
}
