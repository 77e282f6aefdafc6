package com.lannevan.core.api.preferences;

public interface UserPreferencesDelegate {
}
