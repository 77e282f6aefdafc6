/*
 * Shows a path's size, formatted by FormatUtils, in the size column; any element that is not a
 * FileSystemPath gets an empty label.
 */
package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.util.format.FormatUtils;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class SizeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof FileSystemPath) {
            return FormatUtils.formatSize(((FileSystemPath) element).getSize());
        }
        return "";
    }

}
