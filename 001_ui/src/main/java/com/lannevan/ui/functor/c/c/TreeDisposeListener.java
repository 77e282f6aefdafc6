/*
 * When the filtered tree's widget is disposed, detaches the listeners that were handed to the
 * constructor. Each is removed from the widget it is expected to be registered on: the profile,
 * host, collapse and refresh items, the viewer, its tree control, and the refresh job. It also
 * clears the tree's logger.
 */
package com.lannevan.ui.functor.c.c;

import com.lannevan.ui.debug.AbstractItemModel;

import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;

class TreeDisposeListener implements DisposeListener {
	final ProfileFilteredTree filteredTree;
	private final SelectionAdapter profileSwitchListener;
	private final SelectionAdapter hostSwitchListener;
	private final SelectionAdapter collapseListener;
	private final SelectionAdapter refreshListener;
	private final ITreeViewerListener treeListener;
	private final SelectionAdapter treeSelectionListener;
	private final JobChangeAdapter jobListener;

	/**
	 * Each listener must be the same instance that was registered, or its removal has no effect.
	 */
	TreeDisposeListener(ProfileFilteredTree filteredTree,
			SelectionAdapter profileSwitchListener,
			SelectionAdapter hostSwitchListener,
			SelectionAdapter collapseListener,
			SelectionAdapter refreshListener,
			ITreeViewerListener treeListener,
			SelectionAdapter treeSelectionListener,
			JobChangeAdapter jobListener) {
		this.filteredTree = filteredTree;
		this.profileSwitchListener = profileSwitchListener;
		this.hostSwitchListener = hostSwitchListener;
		this.collapseListener = collapseListener;
		this.refreshListener = refreshListener;
		this.treeListener = treeListener;
		this.treeSelectionListener = treeSelectionListener;
		this.jobListener = jobListener;
	}

	@Override
	public void widgetDisposed(DisposeEvent arg0) {
		boolean origTrace = FilteredCheckboxTreeViewer.trace;
		// Clearing the logger first makes RefreshJobListener skip logging for any job callback
		// that still arrives.
		filteredTree.logger = null;
		filteredTree.profileItem
				.removeSelectionListener(profileSwitchListener);
		filteredTree.hostItem.removeSelectionListener(hostSwitchListener);
		filteredTree.collapseItem.removeSelectionListener(collapseListener);
		filteredTree.refreshItem.removeSelectionListener(refreshListener);
		filteredTree.getCheckboxViewer().removeTreeListener(treeListener);
		filteredTree.getCheckboxViewer().getTree().removeSelectionListener(
				treeSelectionListener);
		// Without this removal, the refresh job would keep a reference to the disposed tree
		// through the listener.
		filteredTree.getRefreshJob().removeJobChangeListener(jobListener);
		if (AbstractItemModel.equalityToggle)
			FilteredCheckboxTreeViewer.trace = !origTrace;
	}

}
