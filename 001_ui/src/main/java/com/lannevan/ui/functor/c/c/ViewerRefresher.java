package com.lannevan.ui.functor.c.c;

/**
 * Refreshes the given filtered checkbox viewer each time it runs.
 */
class ViewerRefresher implements Runnable {
	final ProfileFilteredTree filteredTree;
	private final FilteredCheckboxTreeViewer viewer;

	ViewerRefresher(ProfileFilteredTree filteredTree,
			FilteredCheckboxTreeViewer viewer) {
		this.filteredTree = filteredTree;
		this.viewer = viewer;
	}

	@Override
	public void run() {
		viewer.refresh();
	}

}
