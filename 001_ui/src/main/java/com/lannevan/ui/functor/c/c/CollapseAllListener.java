/*
 * Collapses every node of the filtered tree's checkbox viewer when its widget is selected.
 */
package com.lannevan.ui.functor.c.c;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CollapseAllListener extends SelectionAdapter {
	final ProfileFilteredTree filteredTree;

	CollapseAllListener(ProfileFilteredTree filteredTree) {
		super();
		this.filteredTree = filteredTree;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Redraw is off while collapsing, so the tree repaints once rather than after each node
		// closes.
		filteredTree.getCheckboxViewer().getControl().setRedraw(false);
		filteredTree.getCheckboxViewer().collapseAll();
		filteredTree.getCheckboxViewer().getControl().setRedraw(true);
	}

}
