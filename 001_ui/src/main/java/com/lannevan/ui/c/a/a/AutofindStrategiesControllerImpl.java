package com.lannevan.ui.c.a.a;

import com.lannevan.core.api.async.callback.ApiCallback;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.preferences.DataSourcesPreferences;
import com.lannevan.core.api.service.AutofindService;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutofindStrategiesControllerImpl implements AutofindStrategiesController {

    @Autowired
    private AutofindService autofindService;

    @Override
    public void runAutofind(List<DataPath> report, ApiCallback<DataPath> callback) {

        // the maximum file count comes from the user's data source preferences
        final int maxAutofindFiles = getPreferences().getAutofindMaxFileCount();
        autofindService.autofind(report, callback, maxAutofindFiles);
    }

    /**
     * Returns the data sources preferences object from the user preferences controller.
     * @return the data sources preferences (subset of the user prefs)
     */
    private DataSourcesPreferences getPreferences() {
        return ApplicationRegistry.getBean(UserPreferencesController.class)
                .getPreferences().getDataSourcesPreferences();
    }
}
