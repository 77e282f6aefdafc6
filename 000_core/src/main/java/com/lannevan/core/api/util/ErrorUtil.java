package com.lannevan.core.api.util;

/** Describes exceptions as text for the user. */
public final class ErrorUtil {

    private ErrorUtil() {
    }

    /** The message of the exception, or its type when it has none. */
    public static String describe(Throwable exception) {
        return ExceptionUtils.describe(exception);
    }
}
