package com.lannevan.ui.c.b;

import com.lannevan.core.api.request.ApiRequestContext;

import java.util.Map;

/**
 * Enables the lookup of secondary profiles.
 */
public interface ProfileLookup {

    /**
     * Returns a map of config-related info for the requested tab.
     * @param tabName tab key/name
     * @return map of api configs to their configuration pairs
     */
    public Map<ApiRequestContext, ConfigurationPair> getProfilesByCluster(String tabName);
}
