/*
 * Lets the user pick data sources for the active search tab. For a profile listed in the
 * configuration, sources are opened by posting an OPEN_SOURCES event on the EventBus. For any
 * other profile, a blocking TemporaryProfileDialog is shown.
 */
package com.lannevan.ui.handlers;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.c.a.TemporaryProfileDialog;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.functor.view.TabItemSearch;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.ActionType;
import com.lannevan.ui.text.result.EventBus;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.custom.CTabItem;

/**
 * Обработчик события, при котором открывается диалоговое окно для
 * выбора источников данных.
 *
 */
public class OpenSearchSourcesHandler extends BaseSearchHandler {

    /**
     * Resolved from ApplicationRegistry when the class is initialized, so the bean must be
     * registered before this handler class is first used.
     */
    private static final ConfigurationController configurationController = ApplicationRegistry.getBean(ConfigurationController.class);

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {
        CTabItem tabItem = WorkbenchUtils.getActiveTab();
        if (tabItem != null && tabItem instanceof TabItemSearch) {
            TabItemSearch tail = (TabItemSearch) tabItem;
            openSearchSources(tail, tail.getModel().getProfiles());
        }
        return OperationResult.success();
    }

    /**
     * Public entry point that takes the tab and its profiles model directly. Only the selected
     * profile's presence in the controller's profile list decides which path runs.
     */
    public void openSearchSources(TabItemSearch tail, ProfilesModel activeProfiles){
        DataProfile selected = activeProfiles.getSelectedProfile();
        if (configurationController.getProfiles().contains(selected)){
            openSourcesForProfile(tail, activeProfiles);  //  для профилей из конфигурации источники открываются через событие OPEN_SOURCES

            if (!abortFlag){
                return;
            }
        }
        TemporaryProfileDialog dialog = new TemporaryProfileDialog(WorkbenchUtils.getActiveSite().getShell(),
                tail.getModel(), activeProfiles);      //  а для временных профилей - форма TemporaryProfileDialog
        // A blocking open keeps this method from returning until the dialog closes.
        dialog.setBlockOnOpen(true);
        dialog.open();
    }

    /**
     * Posts OPEN_SOURCES for the selected profile when the model reports it as available or
     * default. Otherwise it falls back to the model's first profile, so a selected profile that is
     * neither available nor default sends getFirstProfile() instead.
     */
    private void openSourcesForProfile(TabItemSearch tail, ProfilesModel model) {
        DataProfile selectedProfile = model.getSelectedProfile();
        if (model.isAvailable(selectedProfile) || model.isDefault(selectedProfile)){
            EventBus.post(new ActionEvent(ActionType.OPEN_SOURCES, selectedProfile));
            if (!abortFlag){
                return;
            }
        }
        EventBus.post(new ActionEvent(ActionType.OPEN_SOURCES, model.getFirstProfile()));
    }


}
