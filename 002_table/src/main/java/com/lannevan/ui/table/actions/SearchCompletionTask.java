/*
 * Once a search ends, marks it complete and clears the viewer's busy state, unless the adapter
 * reports it cancelled or it is a tail search.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.table.contextmenu.ResultViewer;
import com.lannevan.ui.table.data.model.adapter.ModelAdapter;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class SearchCompletionTask implements IRunnableWithProgress {
	
	private final ModelAdapter adapter;
	private static final String taskName = "".intern();
	private final TabItemSearchModel searchModel;
	private final ResultViewer controller;

	public SearchCompletionTask(ModelAdapter adapter, TabItemSearchModel searchModel, ResultViewer controller) {
		this.adapter = adapter;
		this.searchModel = searchModel;
		this.controller = controller;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Cancelled and tail searches leave the complete flag and busy state untouched, and no
		// task is begun on the monitor.
		if (adapter.isCancelled() || adapter.getSearchType() == ModelAdapter.SearchType.TAIL) {
			return;
		}
		try {
			monitor.beginTask(taskName, 1);
			updateUi();
		} finally {
			monitor.done();
		}
	}

	private void updateUi() {
		// asyncExec only queues the change, so run calls monitor.done before the UI thread applies
		// it.
		Display.getDefault().asyncExec(() -> {
			searchModel.getSearchState().setComplete(true);
			controller.setBusy(false);
		});
	}

}
