package com.lannevan.ui.fileselector.table;

import com.lannevan.core.api.data.FileSystemPath;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * A file table whose rows can be checked, with a "select all" box.
 */
public interface SelectableTable {

    Composite getContainer();

    void checkAll();

    void uncheckAll();

    List<FileSystemPath> getCheckedPaths();

    void setCheckedPaths(List<FileSystemPath> paths);

    boolean hasCheckedItems();

    void setSelectAllChecked(boolean selected);
}
