package com.lannevan.ui.handlers;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.lastaccess.popup.FileSelectorDialog;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * handler that applies a selected profile to the current search tab or to a new search tab
 */
public class NewSearchTabHandler extends AbstractHandler {

    /**
     * {@inheritDoc}
     *
     * opens a dialog to select a profile and applies the selected profile
     */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        final ProfilesModel viewFiles = new ProfilesModel();
        // show the dialog
        final FileSelectorDialog dialog = new FileSelectorDialog(Display.getDefault().getActiveShell(), null,
                viewFiles);
        dialog.setBlockOnOpen(true);
        if (dialog.open() == Window.OK) {
            final DataProfile newProfile = viewFiles.getSelectedProfile();
            // if the current tab is a search tab whose tail button is not selected, apply the profile to it
            final BaseTabItem currentTab = WorkbenchUtils.getSelectedTab();
            if (currentTab instanceof TabItemSearch) {
                final TabItemSearch searchTab = (TabItemSearch) currentTab;
                final TabItemSearchModel tabModel = searchTab.getModel();
                final SearchTailButtonModel tailButton = tabModel.getSearchTailButton();
                if (!(tailButton.isSelected())) {
                    applyProfile(newProfile, tabModel);
                    return OperationResult.success();
                }
            }
            createSearchTab(newProfile);
        }
        return OperationResult.success();
    }

    /**
     * create a search tab and initialize it with a search profile
     *
     * @param searchSelection the profile that the tab uses to search
     */
    private void createSearchTab(final DataProfile searchSelection) {
        final OperationResult tabResult = EventBus.dispatch(new ActionEvent(ActionType.CREATE_TAB));
        final BaseTabItem currentBaseTab = WorkbenchUtils.getSelectedTab();
        if ((currentBaseTab instanceof TabItemSearch) && tabResult.isSucceeded()) {
            // apply the profile to the newly selected search tab
            final TabItemSearch currentTab = (TabItemSearch) currentBaseTab;
            final TabItemSearchModel tabModel = currentTab.getModel();
            applyProfile(searchSelection, tabModel);
        }
    }

    /**
     * applies a profile to a given tab
     *
     * @param searchSelection the selected profile
     * @param tabModel the tab to apply it to
     */
    private void applyProfile(final DataProfile searchSelection, final TabItemSearchModel tabModel) {
        final ProfilesModel profileSelections = tabModel.getProfiles();
        profileSelections.setSelectedProfile(searchSelection);
    }
}
