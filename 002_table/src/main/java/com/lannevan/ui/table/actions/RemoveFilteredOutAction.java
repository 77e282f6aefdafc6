/*
 * Provides a menu action that saves the viewer's data set, logging how many of its rows were
 * removed. Errors are logged rather than propagated.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.table.contextmenu.ResultViewer;
import com.lannevan.ui.table.data.api.IndexResult;
import com.lannevan.ui.table.data.model.TableModelException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;

/**
 * Removes the rows that the table filter does not match from the data set of a viewer.
 */
public class RemoveFilteredOutAction extends Action {

	private static final Logger LOG = Logger.getLogger(RemoveFilteredOutAction.class);

	private final ResultViewer viewer;

	public RemoveFilteredOutAction(final ResultViewer viewer) {
		this.viewer = viewer;
		setText("Remove filtered-out rows");
		setImageDescriptor(ImageConstants.getDescriptor(ImageConstants.HIDE_FILTERED_OUT));
	}

	@Override
	public void run() {
		try {
			// save runs without progress reporting. Its result supplies the removed and total
			// counts for the log line.
			final IndexResult result = viewer.getDataSet().save(new NullProgressMonitor());
			LOG.info(result.removed + " of " + result.total + " rows removed");
		} catch (final TableModelException e) {
			LOG.error(e.getMessage(), e);
		}
	}
}
