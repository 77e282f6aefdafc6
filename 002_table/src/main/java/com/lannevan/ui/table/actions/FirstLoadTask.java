/*
 * Load task that starts runTask from the offset nextOffset gives for -1 and steps with nextOffset;
 * LastLoadTask mirrors it backwards.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.data.model.DataSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class FirstLoadTask extends AbstractLoadTask {

	private static final String label = "".intern();

	public FirstLoadTask(DataModelViewerComponent window) {
		super(window);
	}

	@Override
	String getLabel() {
		return label;
	}

	@Override
	Integer readValue(DataSet dataSet, int offset) {
		return dataSet.nextOffset(offset);
	}

	@Override
	void doWork(IProgressMonitor monitor) {
		runTask(monitor, getComponent().getDataSet().nextOffset(-1));
	}

}
