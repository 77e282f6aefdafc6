package com.lannevan.core.api.logging.activity;

public enum LogLevel {

    INFO
}
