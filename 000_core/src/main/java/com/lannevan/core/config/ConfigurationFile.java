package com.lannevan.core.config;

import com.lannevan.core.api.preferences.UserPreferencesDelegate;

public abstract class ConfigurationFile implements UserPreferencesDelegate {
}
