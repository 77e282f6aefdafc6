/*
 * Toggles the filter of a component's data set under a progress monitor, then redraws the
 * component.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.data.model.DataSet;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FilterToggleTask implements IRunnableWithProgress {

	private final DataModelViewerComponent component;
	private final boolean reverse;

	/**
	 * The first label names the reverse toggle and the second the forward one.
	 */
	private static final String[] labels = new String[] { 
			"".intern(), 
			"".intern() };

	public FilterToggleTask(DataModelViewerComponent component, boolean reverse) {
		this.component = component;
		this.reverse = reverse;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		String taskName = reverse ? labels[0] : labels[1];
		// The whole budget of 3 units is declared here, and the same monitor is handed to
		// toggleFilter.
		monitor.beginTask(taskName, 3);
		component.getTableViewer().selectAll();
		DataSet model = component.getDataSet();
		// The flag is the inverse of reverse, so a task built with reverse false passes true.
		model.toggleFilter(!reverse, monitor);
		component.redraw();
		monitor.done();
	}

}
