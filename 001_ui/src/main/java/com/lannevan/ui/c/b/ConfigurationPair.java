package com.lannevan.ui.c.b;

import com.lannevan.core.api.outcome.AutofindOutcome;
import com.lannevan.core.api.request.ApiRequestContext;

/**
 * Simple pair of an api config and autofind settings.
 */
public class ConfigurationPair {

    private final ApiRequestContext config;
    private final AutofindOutcome settings;

    /**
     * Constructor.
     * @param config api call config
     * @param settings autofind settings
     */
    public ConfigurationPair(ApiRequestContext config, AutofindOutcome settings) {
        this.config = config;
        this.settings = settings;
    }

    /**
     * Gets the config.
     * @return the config
     */
    public ApiRequestContext getConfig() {
        return config;
    }

    /**
     * Gets the settings.
     * @return the settings
     */
    public AutofindOutcome getSettings() {
        return settings;
    }
}
