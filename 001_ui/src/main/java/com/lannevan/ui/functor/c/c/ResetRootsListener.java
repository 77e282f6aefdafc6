package com.lannevan.ui.functor.c.c;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProfileFilteredTree$2 extends SelectionAdapter {
	final ProfileFilteredTree filteredTree;

	ProfileFilteredTree$2(ProfileFilteredTree filteredtree) {
		super();
		filteredTree = filteredtree;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		filteredTree.resetRoots();
	}

}
