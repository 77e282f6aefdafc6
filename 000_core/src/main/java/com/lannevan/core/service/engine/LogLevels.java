/*
 * Picks the log-level configuration that entries are rated with. It takes the default
 * configuration from the user preferences held by the host load manager, else a new one from the
 * factory.
 */
package com.lannevan.core.service.engine;

import com.lannevan.core.api.loglevel.model.LogLevelConfigurationFactory;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.preferences.UserPreferencesDelegate;
import com.lannevan.core.kernel.load.HostLoadManager;

/** The log-level configuration entries are given levels with: the user's default one. */
public final class LogLevels {

    private LogLevels() {
    }

    public static LogLevelConfiguration current(HostLoadManager hostLoadManager) {
        UserPreferencesDelegate delegate = hostLoadManager.getPreferencesDelegate();
        // Any missing link falls back to a newly created configuration: no delegate, no
        // preferences or no default configuration.
        LogLevelConfiguration configuration = delegate == null || delegate.getPreferences() == null ? null
                : delegate.getPreferences().getLogLevelConfigPreferences().getDefaultConfiguration();
        return configuration != null ? configuration : LogLevelConfigurationFactory.getInstance().createConfiguration();
    }
}
