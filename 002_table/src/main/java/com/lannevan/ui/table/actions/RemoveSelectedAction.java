/*
 * Provides a menu action that removes the viewer's selected rows from its data set, logging any
 * table model error.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.table.contextmenu.ResultViewer;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;

/**
 * Removes the selected rows from the data set of a viewer.
 */
public class RemoveSelectedAction extends Action {

	private static final Logger LOG = Logger.getLogger(RemoveSelectedAction.class);

	private final ResultViewer viewer;

	public RemoveSelectedAction(final ResultViewer viewer) {
		this.viewer = viewer;
		setText("Remove selected rows");
		setImageDescriptor(ImageConstants.getDescriptor(ImageConstants.REMOVE));
	}

	@Override
	public void run() {
		final TableRow[] rows = viewer.getRows();
		// With no rows, or a null array, the action does nothing and the data set is not called.
		if (rows == null || rows.length == 0) {
			return;
		}
		try {
			// Null entries are dropped before the rows are passed to removeRows.
			viewer.getDataSet().removeRows(Arrays.stream(rows).filter(Objects::nonNull).collect(Collectors.toList()));
		} catch (final TableModelException e) {
			LOG.error(e.getMessage(), e);
		}
	}
}
