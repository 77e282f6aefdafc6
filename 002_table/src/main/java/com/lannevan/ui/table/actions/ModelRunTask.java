/*
 * Moves the cursor of a component's data set to a target row offset under a monitor of unknown
 * length, then runs a callback.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.cursor.RowOffset;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ModelRunTask implements IRunnableWithProgress {

	private final DataModelViewerComponent component;
	private static final String taskName = "".intern();
	private final RowOffset target;
	private final Runnable callback;

	public ModelRunTask(DataModelViewerComponent component, RowOffset target, Runnable callback) {
		this.component = component;
		this.target = target;
		this.callback = callback;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
		DataSet dataSet = component.getDataSet();
		// The seek runs on the calling thread and the callback runs only after it returns; if the
		// seek throws, neither the callback nor monitor.done runs.
		dataSet.getCursor().seekOffset(target, monitor);
		callback.run();
		monitor.done();
	}

}
