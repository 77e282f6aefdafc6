/*
 * Brings up the status tab: an existing tab of class TabItemStatus is activated, otherwise a new
 * tab built from a fresh StatusTabModel is added to the active view's folder.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.status3.StatusTabModel;
import com.lannevan.ui.l.d.TabItemStatus;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ShowTabStatusHandler extends BaseSearchHandler {

	public ShowTabStatusHandler() {
	}

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent)
	  throws ExecutionException {
		StatusTabModel tabModel = new StatusTabModel();
		// activateTabOfClass returning false means no such tab was activated, and only then is the
		// model used.
		if (!WorkbenchUtils.activateTabOfClass(TabItemStatus.class)) {
			WorkbenchUtils.getActiveView().getTabFolder().addTab(tabModel);
		}
		return OperationResult.success();
	}
}
