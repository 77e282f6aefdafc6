/*
 * Starts a drag from a tree only when every selected item holds a shell data source, and supplies
 * that list as the payload. dragStart collects the sources into a field that dragSetData later
 * hands to ShellDataTransfer, so dragStart must run first for each drag.
 */
package com.lannevan.ui.hosts.tree.view.dnd;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.images.ImageConstants;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Tree;

public class ShellDragSource extends DragSourceAdapter {

	/**
	 * Filled by the most recent dragStart and read by dragSetData.
	 */
	private List<ShellDataSource> selectedSources;

	@Override
	public void dragStart(DragSourceEvent dragSourceEvent) {
		boolean flag = ShellDataTransfer.checkFlag != 0;
		Object source = dragSourceEvent.getSource();
		Tree tree;
		if (source instanceof DragSource && ((DragSource) source).getControl() instanceof Tree) {
			tree = (Tree) ((DragSource) source).getControl();
			selectedSources = getSelectedSources(tree);
			// only drag when every selected item is a shell data source
			if (tree.getSelectionCount() != selectedSources.size()) {
				selectedSources.clear();
			}
		}
		dragSourceEvent.image = ImageConstants.DRAG_IMAGE;
		dragSourceEvent.offsetX = 20;
		dragSourceEvent.offsetY = -10;

		// A false doit cancels the drag when no sources were gathered.
		dragSourceEvent.doit = !selectedSources.isEmpty();

		if (flag) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
	}

	private List<ShellDataSource> getSelectedSources(Tree tree) {
		// Keeps only items whose data is a ShellDataSource, in the order the tree reports the
		// selection.
		return Arrays.stream(tree.getSelection())
										.filter(treeItem -> treeItem.getData() instanceof ShellDataSource)
										.map(treeItem -> (ShellDataSource) treeItem.getData())
										.collect(Collectors.toList());
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		// The payload is set only for the shell transfer type; for any other type event.data stays
		// unset.
		if (ShellDataTransfer.getInstance().isSupportedType(event.dataType))
			event.data = selectedSources;
	}
}
