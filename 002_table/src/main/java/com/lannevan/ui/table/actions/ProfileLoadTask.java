/*
 * Loads a named profile into a component's data set, first refreshing the component's options when
 * the data set has rows but is not up to date.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.data.model.DataSet;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProfileLoadTask extends AbstractProgressTask {

	private final DataModelViewerComponent window;
	private final DataSet model;
	private final String profileName;
	private final boolean replace;

	private static final String taskName = "".intern();

	public ProfileLoadTask(DataModelViewerComponent window, String profileName, boolean replace) {
		this.window = window;
		this.model = window.getDataSet();
		this.profileName = profileName;
		this.replace = replace;
		// Called only after every field is set, because immediate work reads them; work is
		// deferred to run when the data set is not ready and done at once otherwise.
		configure(!model.isReady());
	}

	@Override
	public void doWork(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Ten units are declared and the monitor then goes to loadProfile.
		int totalWork = 10;
		monitor.beginTask(taskName, totalWork);
		refreshIfNeeded();
		window.getTableViewer().selectAll();
		model.loadProfile(profileName, replace, monitor);
		monitor.done();
	}

	private void refreshIfNeeded() {
		if (!model.isUpToDate() && model.getRowCount() > 0) {
			window.refreshOptions();
		}
	}

}
