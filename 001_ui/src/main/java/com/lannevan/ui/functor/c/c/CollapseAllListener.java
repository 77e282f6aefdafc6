package com.lannevan.ui.functor.c.c;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ProfileFilteredTree$1 extends SelectionAdapter {
	final ProfileFilteredTree filteredTree;

	ProfileFilteredTree$1(ProfileFilteredTree filteredtree) {
		super();
		filteredTree = filteredtree;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		filteredTree.getCheckboxViewer().getControl().setRedraw(false);
		filteredTree.getCheckboxViewer().collapseAll();
		filteredTree.getCheckboxViewer().getControl().setRedraw(true);
	}

}
