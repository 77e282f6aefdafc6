/*
 * Shows the host tab in the active view. An existing HostTab is activated if one is open;
 * otherwise a tab built from a new TabItemHostModel is added, so repeating the command does not
 * stack duplicate host tabs.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.c.d.c.TabItemHostModel;
import com.lannevan.ui.hosts.tab.HostTab;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

@SuppressWarnings("deprecation")
public class OpenAuxiliaryViewHandler extends BaseSearchHandler
{
	/*
	 * (non-Javadoc)
	 * @see
	 * com.lannevan.ui.handlers.BaseSearchHandler#runCommand(org.eclipse.
	 * core.commands.ExecutionEvent, com.lannevan.ui.text.result.ActionEvent)
	 */
	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException
	{
		try
		{
			// A false result from activateTabOfClass is the only case that adds a tab.
			if (!WorkbenchUtils.activateTabOfClass(HostTab.class))
			{
				CombinedView view = WorkbenchUtils.getActiveView();
				view.getTabFolder().addTabItem(new TabItemHostModel());
			}
		}
		catch (ExecutionException e)
		{
			throw e;
		}

		return (OperationResult.success());
	}

}
