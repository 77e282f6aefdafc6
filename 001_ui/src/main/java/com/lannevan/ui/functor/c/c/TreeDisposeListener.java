package com.lannevan.ui.functor.c.c;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;

class ProfileFilteredTree$5 implements DisposeListener {
	final ProfileFilteredTree filteredTree;
	private final SelectionAdapter profileSwitchListener;
	private final SelectionAdapter hostSwitchListener;
	private final SelectionAdapter collapseListener;
	private final SelectionAdapter refreshListener;
	private final ITreeViewerListener treeListener;
	private final SelectionAdapter treeSelectionListener;
	private final JobChangeAdapter jobListener;

	ProfileFilteredTree$5(ProfileFilteredTree filteredtree,
			SelectionAdapter selectionadapter,
			SelectionAdapter selectionadapter1,
			SelectionAdapter selectionadapter2,
			SelectionAdapter selectionadapter3,
			ITreeViewerListener itreeviewerlistener,
			SelectionAdapter selectionadapter4,
			JobChangeAdapter jobchangeadapter) {
		filteredTree = filteredtree;
		profileSwitchListener = selectionadapter;
		hostSwitchListener = selectionadapter1;
		collapseListener = selectionadapter2;
		refreshListener = selectionadapter3;
		treeListener = itreeviewerlistener;
		treeSelectionListener = selectionadapter4;
		jobListener = jobchangeadapter;
	}

	@Override
	public void widgetDisposed(DisposeEvent arg0) {
		boolean origTrace = FilteredCheckboxTreeViewer.trace;
		filteredTree.logger = null;
		filteredTree.profileItem
				.removeSelectionListener(profileSwitchListener);
		filteredTree.hostItem.removeSelectionListener(hostSwitchListener);
		filteredTree.collapseItem.removeSelectionListener(collapseListener);
		filteredTree.refreshItem.removeSelectionListener(refreshListener);
		filteredTree.getCheckboxViewer().removeTreeListener(treeListener);
		filteredTree.getCheckboxViewer().getTree().removeSelectionListener(
				treeSelectionListener);
		filteredTree.getRefreshJob().removeJobChangeListener(jobListener);
		if (AbstractItemModel.equalityToggle)
			FilteredCheckboxTreeViewer.trace = !origTrace;
	}

}
