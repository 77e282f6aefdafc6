/*
 * Builds the cluster selection dialog. It is parented to the currently active shell and lists
 * every cluster name from the registry. When the selection model holds any keys, the first one is
 * preset in the combo.
 */
package com.lannevan.ui.hosts.view;

import com.lannevan.ui.datasource.tree.DataSourceRegistry;
import com.lannevan.ui.datasource.tree.SelectionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HostDialogFactory {
	
	public HostSelectDialog createDialog(DataSourceRegistry model, SelectionModel selectionModel) {
		List<String> selectedKeys = new ArrayList<>(selectionModel.getSelectedKeys());
		// With keys ["a", "b"] only "a" becomes the preset. An empty selection leaves the combo
		// blank.
		Optional<String> preset = selectedKeys.size() == 0 ?
			Optional.empty() : Optional.of(selectedKeys.get(0));
		Shell shell = Display.getDefault().getActiveShell();
		List<String> clusterNames = model.getClusterNames();
		return new HostSelectDialog(shell, clusterNames, preset);
	}
    
}
