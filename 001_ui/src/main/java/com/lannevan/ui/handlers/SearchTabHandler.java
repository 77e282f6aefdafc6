/*
 * Starts a search or a tail for the tab selected in the active combined view. runCommand finds the
 * tab's model, skips hidden buttons, and rejects a run already in progress or a query that fails
 * initialization or validation. applySearch marks the button as running with a fresh cancellation
 * token, saves a snapshot, and hands the model to the search or tail controller according to the
 * button's text. Success is returned whenever no run is started for other reasons.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.search.SearchConfig;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.api.validation.SearchConfigValidator;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;
import com.lannevan.ui.functor.search.SearchController;
import com.lannevan.ui.functor.results.TailController;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.debug.ItemModel;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SearchTabHandler extends BaseSearchHandler {

	private static final String searchKey = "";

	/**
	 * Starts a search or tail on the selected tab; returns null when it is already running or the query is invalid.
	 */
	@Override
	public OperationResult runCommand(ExecutionEvent arg0, ActionEvent arg1) throws ExecutionException {
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().getActivePart();
		// The instanceof test alone already rejects a null part.
		if ((part != null) && (part instanceof CombinedView)) {
			ItemModel model = getSearchModel((CombinedView)part);
			if (model instanceof TabItemSearchModel) {
				TabItemSearchModel searchModel = (TabItemSearchModel)model;
				SearchTailButtonModel tailButtonModel = searchModel.getSearchTailButton();

				// A hidden button starts nothing and the command still returns success.
				if (tailButtonModel.isVisible()) {
					// Selected means a run is already active, as set by applySearch; the short
					// circuit keeps the query from being initialized in that case.
					if (tailButtonModel.isSelected() || !initializeQuery(searchModel)) {
						return null;
					}
					applySearch(searchModel, tailButtonModel);
				}
			}
		}
		return OperationResult.success();
	}

	private ItemModel getSearchModel(final CombinedView view) {
		CTabFolder folder2 = view.getTabFolder();
		CTabItem item = folder2.getSelection();
		// Returns null when nothing is selected or the tab is not a BaseTabItem, which the
		// instanceof check in runCommand then rejects.
		return item instanceof BaseTabItem ? ((BaseTabItem) item).getTabKind(): null;
	}

	private boolean initializeQuery(final TabItemSearchModel tabItemSearchModel) {
		// The config is rebuilt from the group filter each time; errors from initialize or
		// validate are recorded against this tab and block the run.
		SearchConfig searchConfig = tabItemSearchModel.getGroupFilter().toPojo();
		try {
			searchConfig.initialize();
			SearchConfigValidator.validate(searchConfig);
		} catch (Exception e) {
			StatusController.getInstance().recordEventForTab(
					Severity.ERROR, tabItemSearchModel, e.getMessage());
			return false;
		}
		return true;
	}

	private void applySearch(final TabItemSearchModel tabItemSearchModel, final SearchTailButtonModel tailButtonModel) {
		// Mark as searching and set the cancel token.
		tailButtonModel.setSelected(true);
		tailButtonModel.setState(new CancellationToken());
		// Selection and token are set before the controller runs, so a second command during the
		// run sees the button selected and returns null.
		tabItemSearchModel.saveSnapshot();
		// Do search
		if(tailButtonModel.getText().equals(searchKey)){
			ApplicationRegistry.getBean(SearchController.class).process( tabItemSearchModel);
		} else {
			ApplicationRegistry.getBean(TailController.class).process( tabItemSearchModel);
		}
	}
}
