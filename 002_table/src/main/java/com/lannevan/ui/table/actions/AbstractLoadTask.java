package com.lannevan.ui.table.actions;

import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.data.model.DataSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Jumps to the next (or previous) row that matches the table filter, seen from the selected row; without a
 * selection, or past the last match, to the given first match.
 */
public abstract class AbstractLoadTask implements IRunnableWithProgress {

	private final DataModelViewerComponent component;

	protected AbstractLoadTask(final DataModelViewerComponent component) {
		this.component = component;
	}

	DataModelViewerComponent getComponent() {
		return component;
	}

	abstract String getLabel();

	/** The matching row next to `offset` in the task's direction, or null. */
	abstract Integer readValue(DataSet dataSet, int offset);

	abstract void doWork(IProgressMonitor monitor);

	@Override
	public void run(final IProgressMonitor monitor) {
		doWork(monitor);
	}

	void runTask(final IProgressMonitor monitor, final Integer first) {
		monitor.beginTask(getLabel(), IProgressMonitor.UNKNOWN);
		try {
			final int selected = component.getTotalCount();
			final Integer next = selected < 0 ? null : readValue(component.getDataSet(), selected);
			final Integer target = next != null ? next : first;
			if (target != null) {
				component.runSync(() -> component.selectRow(target));
			}
		} finally {
			monitor.done();
		}
	}
}
