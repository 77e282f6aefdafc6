package com.lannevan.core.api.logging.activity;

public interface ActivityLogger {
}
