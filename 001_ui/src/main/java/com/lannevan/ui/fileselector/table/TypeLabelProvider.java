/*
 * Shows a FileSystemPath's type string unchanged in the type column; any other element gets an
 * empty label.
 */
package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.FileSystemPath;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class TypeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof FileSystemPath) {
            return ((FileSystemPath) element).getType();
        }
        return "";
    }

}
