package com.lannevan.core.api.logging.activity;

import com.lannevan.core.api.status.Severity;

import java.util.Optional;

/** Level of an activity message of a running task; DEBUG messages are not shown in the status log. */
public enum LogLevel {

    DEBUG(null), INFO(Severity.INFO), WARN(Severity.WARN), ERROR(Severity.ERROR);

    private final Severity statusType;

    LogLevel(Severity statusType) {
        this.statusType = statusType;
    }

    /** The severity to show the message with in the status log, empty when it is not shown. */
    public Optional<Severity> toStatusType() {
        return Optional.ofNullable(statusType);
    }
}
