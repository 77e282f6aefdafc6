/*
 * Holds a confirmation's title, message and optional flag in final fields set once by the
 * constructor and returned unchanged by the getters; nothing is validated, so null text passes
 * through as given.
 */
package com.lannevan.ui.handlers.confirm;

public class DefaultConfirmContent implements ConfirmContent {
    private final String title;
    private final String message;
    private final boolean optional;
    
    public DefaultConfirmContent(String title, String message, boolean optional) {
        this.title = title;
        this.message = message;
        this.optional = optional;
        
    }
    
    @Override
    public String getTitle() {
        return title;
    }
    
    @Override
    public String getMessage() {
        return message;
    }
    
    @Override
    public boolean isOptional() {
        return optional;
    }
}
