/*
 * Supplies the title, message and optional flag a confirmation needs.
 */
package com.lannevan.ui.handlers.confirm;

public interface ConfirmContent {
    String getTitle();

    String getMessage();

    boolean isOptional();
}
