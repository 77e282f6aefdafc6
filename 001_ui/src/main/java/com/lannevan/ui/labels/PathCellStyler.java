/*
 * Binds the styler to FileSystemPath elements: the cell text comes from the subclass's formatPath,
 * and no path is underlined, so decorate clears the style ranges of every path cell.
 */
package com.lannevan.ui.labels;

import com.lannevan.core.api.data.FileSystemPath;

import org.eclipse.jface.viewers.ViewerCell;

public abstract class PathCellStyler extends
		CellStyler<FileSystemPath> {
	protected PathCellStyler() {
		super(FileSystemPath.class);
	}

	@Override
	protected void applyDetails(ViewerCell cell,
			FileSystemPath path) {
		cell.setText(formatPath(path));
	}

	protected abstract String formatPath(FileSystemPath path);

	@Override
	protected boolean needsUnderline(FileSystemPath element) {
		return false;
	}
}
