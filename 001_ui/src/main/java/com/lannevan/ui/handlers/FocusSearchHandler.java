/*
 * Brings a search tab to the front of the active combined view and reruns its search. If the
 * selected tab is already a search tab, it is reset in place. Otherwise the first search tab in
 * the folder is restored from minimized, focused, selected and reset. If the folder has no search
 * tab, a new one is built from a fresh model and reset.
 */
package com.lannevan.ui.handlers;

import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class FocusSearchHandler extends BaseSearchHandler
{

	/*
	 * (non-Javadoc)
	 * @see
	 * com.lannevan.ui.handlers.BaseSearchHandler#runCommand(org.
	 * eclipse.core.commands.ExecutionEvent,
	 * com.lannevan.ui.text.result.ActionEvent)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException
	{
		// When the active part is null or is not a CombinedView, nothing is changed and the
		// handler still returns success.
		IWorkbenchPart activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
				.getActivePart();
		TabItemSearchModel model = new TabItemSearchModel();

		try
		{
			if (activePage != null)
			{
				if (activePage instanceof CombinedView)
				{
					CombinedView view = (CombinedView) activePage;
					CTabItem tab = view.getTabFolder().getSelection();

					// If current tab is a search, reset that search
					if (tab instanceof TabItemSearch)
					{
						resetSearch((TabItemSearch) tab);
					}
					else
					{
						boolean searchFound = false;

						// Find search control tab and focus it
						for (BaseTabItem tabItem : view.getTabFolder().getTabs())
						{
							// The searchFound guard means only the first search tab is selected
							// and reset, even though the loop goes on to visit every tab.
							if ((!searchFound) && (tabItem instanceof TabItemSearch))
							{
								searchFound = true;
								view.getSite().getShell().setMinimized(false);
								view.setFocus();
								view.getTabFolder().setSelection(tabItem);
								resetSearch((TabItemSearch) tabItem);
							}
						}

						// No search found, create it
						if (!searchFound)
						{
							// The cast relies on addTab building a TabItemSearch from a
							// TabItemSearchModel. The model is created on every call but is only
							// used on this path.
							TabItemSearch newSearch = (TabItemSearch) view.getTabFolder().addTab(model);
							resetSearch(newSearch);
						}
					}

				}
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}

		return (OperationResult.success());
	}

	/**
	 * Reset the search control table
	 * @param newSearch
	 *            New search control
	 */
	public void resetSearch(TabItemSearch newSearch)
	{
		TabItemSearchModel search = newSearch.getModel();

		// An enabled model is switched off before runSearch is called, so the search always starts
		// from a disabled model. A model that is already disabled is left as it is.
		if (search.isEnabled())
		{
			search.setEnabled(false);
		}

		newSearch.runSearch();
	}

}
