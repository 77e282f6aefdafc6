package com.lannevan.core.api.status;

public enum Severity {

    ERROR, EXCEPTION, INFO, INFO_FEEDBACK, WARN
}
