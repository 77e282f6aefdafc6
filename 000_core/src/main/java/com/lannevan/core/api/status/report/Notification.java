package com.lannevan.core.api.status.report;

public enum Notification {

    WARN
}
