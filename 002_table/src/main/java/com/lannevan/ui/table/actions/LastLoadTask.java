/*
 * Load task that walks offsets backwards: readValue steps with previousOffset, and doWork starts
 * from previousOffset of Integer.MAX_VALUE, the largest int, so no offset lies above it.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.data.model.DataSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class LastLoadTask extends AbstractLoadTask {

	private static final String label = "".intern();

	public LastLoadTask(DataModelViewerComponent window) {
		super(window);
	}

	@Override
	String getLabel() {
		return label;
	}

	@Override
	Integer readValue(DataSet dataSet, int offset) {
		return dataSet.previousOffset(offset);
	}

	@Override
	void doWork(IProgressMonitor monitor) {
		runTask(monitor, getComponent().getDataSet().previousOffset(Integer.MAX_VALUE));
	}

}
