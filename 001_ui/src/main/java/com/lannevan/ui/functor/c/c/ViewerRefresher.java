package com.lannevan.ui.functor.c.c;

class ProfileFilteredTree$6 implements Runnable {
	final ProfileFilteredTree filteredTree;
	private final FilteredCheckboxTreeViewer viewer;

	ProfileFilteredTree$6(ProfileFilteredTree filteredtree,
			FilteredCheckboxTreeViewer filteredcheckboxtreeviewer) {
		filteredTree = filteredtree;
		viewer = filteredcheckboxtreeviewer;
	}

	@Override
	public void run() {
		viewer.refresh();
	}

}
