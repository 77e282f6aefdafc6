package com.lannevan.core.api.feedback;

public enum FeedbackKind {

    EXCEPTION, INFO_FEEDBACK, WARN
}
