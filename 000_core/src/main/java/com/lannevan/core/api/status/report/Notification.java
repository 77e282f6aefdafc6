package com.lannevan.core.api.status.report;

import com.lannevan.core.api.feedback.FeedbackKind;

import java.util.Optional;

/** Level of a status notification sent while data is read; DEBUG notifications are not shown. */
public enum Notification {

    DEBUG(null), INFO(FeedbackKind.INFO_FEEDBACK), WARN(FeedbackKind.WARN), ERROR(FeedbackKind.EXCEPTION);

    private final FeedbackKind statusType;

    Notification(FeedbackKind statusType) {
        this.statusType = statusType;
    }

    /** The feedback kind to show the notification with, empty when it is not shown. */
    public Optional<FeedbackKind> toStatusType() {
        return Optional.ofNullable(statusType);
    }
}
