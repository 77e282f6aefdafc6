/*
 * Lets the primary modifier plus an arrow key load the first or last part of the data. With the
 * modifier, down schedules a FirstLoadTask and up schedules a LastLoadTask, each only when the
 * search options allow it. doit is cleared so the table does not also move its selection. The
 * ViewerOptions callbacks do nothing.
 */
package com.lannevan.ui.table.columns;

import com.lannevan.ui.functor.view.ViewerOptions;
import com.lannevan.ui.table.actions.FirstLoadTask;
import com.lannevan.ui.table.actions.LastLoadTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class DataModelTracer implements ViewerOptions {
	private final DataModelViewerComponent viewer;

	public DataModelTracer(DataModelViewerComponent viewer) {
		this.viewer = viewer;
		// The listener is attached in the constructor, so the viewer's table control must already
		// exist.
		attachKeyListener();
	}

	@Override
	public void onShow() {	}

	@Override
	public void onHide() {}

	@Override
	public void onRefresh() {}

	public void traceEnabledAction() {
		if (Boolean.valueOf(viewer.getSearchModel().getOptions().canLoadLast()))
			viewer.schedule(new LastLoadTask(viewer));
	}

	public void traceDisabledAction() {
		if (Boolean.valueOf(viewer.getSearchModel().getOptions().canLoadFirst()))
			viewer.schedule(new FirstLoadTask(viewer));
	}

	private void attachKeyListener() {
		KeyAdapter keyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.MOD1) != 0) {
					if (e.keyCode == SWT.ARROW_DOWN) {
						e.doit = false;
						traceDisabledAction();
					}
					if (e.keyCode == SWT.ARROW_UP) {
						e.doit = false;
						traceEnabledAction();
					}
				}
			}
		};
		viewer.getTableViewer().getControl().addKeyListener(keyListener);
	}

	
}
