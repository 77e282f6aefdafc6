/*
 * Resets the filtered tree's roots when its widget is selected.
 */
package com.lannevan.ui.functor.c.c;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetRootsListener extends SelectionAdapter {
	final ProfileFilteredTree filteredTree;

	ResetRootsListener(ProfileFilteredTree filteredTree) {
		super();
		this.filteredTree = filteredTree;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		filteredTree.resetRoots();
	}

}
