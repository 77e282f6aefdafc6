package com.lannevan.core.api.preferences;

public class VisibleColumnsPreferences {
}
