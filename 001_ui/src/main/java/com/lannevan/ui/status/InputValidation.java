/*
 * Validation helpers that return CANCEL_STATUS for missing input and OK_STATUS otherwise, in the
 * form used by validators.
 */
package com.lannevan.ui.status;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InputValidation {
    public static IStatus statusForBlank(final Object value) {
        // Null, empty and whitespace-only strings all count as blank. A non-String, non-null value
        // fails the cast with ClassCastException.
        return StringUtils.isBlank((String) value) ? cancelStatus() : okStatus();
    }

    public static IStatus statusForNull(final Object value) {
        // Only null is rejected. An empty string passes this check.
        return value == null ? cancelStatus() : okStatus();
    }

    private static IStatus cancelStatus() {
        return Status.CANCEL_STATUS;
    }

    private static IStatus okStatus() {
        return Status.OK_STATUS;
    }

    public static boolean enabled = false;
}
