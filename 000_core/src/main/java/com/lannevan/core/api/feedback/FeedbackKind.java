package com.lannevan.core.api.feedback;

/** Kind of status feedback given by the table views. */
public enum FeedbackKind {

    EXCEPTION, INFO_FEEDBACK, WARN
}
