package com.lannevan.core.api.util;

import org.apache.commons.lang3.StringUtils;

/** Describes exceptions as text for the user. */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /** The message of the exception, or its type when it has none. */
    public static String describe(Throwable exception) {
        String message = exception.getLocalizedMessage();
        return StringUtils.isBlank(message) ? exception.getClass().getSimpleName() : message;
    }

    /** Description of the innermost cause of the exception. */
    public static String describeCause(Throwable exception) {
        Throwable root = org.apache.commons.lang3.exception.ExceptionUtils.getRootCause(exception);
        return describe(root == null ? exception : root);
    }
}
