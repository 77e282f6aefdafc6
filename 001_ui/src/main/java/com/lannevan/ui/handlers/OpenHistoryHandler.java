/*
 * Opens the history tab in the active view. An existing TabItemHistory tab is activated if there
 * is one; otherwise a tab built from a new history model is added, so repeated commands reuse the
 * one tab.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.i.b.TabItemHistoryModel;
import com.lannevan.ui.i.c.TabItemHistory;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

@SuppressWarnings("deprecation")
public class OpenHistoryHandler extends BaseSearchHandler
{
	/*
	 * (non-Javadoc)
	 * @see
	 * com.lannevan.ui.handlers.BaseSearchHandler#runCommand(org.eclipse.core.commands.ExecutionEvent,
	 * com.lannevan.ui.text.result.ActionEvent)
	 */
	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException
	{
		// The model is created on every call, but it only reaches the tab folder when no history
		// tab could be activated.
		TabItemHistoryModel itemModel = new TabItemHistoryModel();

		try
		{
            if (!WorkbenchUtils.activateTabOfClass(TabItemHistory.class))
            {
				CombinedView view = WorkbenchUtils.getActiveView();
				view.getTabFolder().addTabItem(itemModel);
            }
		}
		catch (ExecutionException e)
		{
			throw e;
		}

		return (OperationResult.success());
	}

}
