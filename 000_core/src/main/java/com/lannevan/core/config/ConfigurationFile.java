package com.lannevan.core.config;

import com.lannevan.core.api.preferences.UserPreferencesDelegate;

public class ConfigurationFile implements UserPreferencesDelegate {
}
