/*
 * Inverts the enabled flag of the active tab's search model when that tab is a TabItemSearch. With
 * no active tab or another kind of tab nothing changes, and success is returned either way.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabItem;

/**
 * Toggle active tab search on/off.
 */
public class ToggleSearchHandler extends BaseSearchHandler {

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
		CTabItem ti = WorkbenchUtils.getActiveTab();
		if (ti != null && ti instanceof TabItemSearch) {
			TabItemSearchModel searchFunctor = ((TabItemSearch) ti).getModel();
			searchFunctor.setEnabled(!searchFunctor.isEnabled());
		}
		return OperationResult.success();
	}

}
