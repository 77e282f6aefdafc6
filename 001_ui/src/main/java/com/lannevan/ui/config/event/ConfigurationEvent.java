package com.lannevan.ui.config.event;

/**
 * Change of the configuration (sources, profiles, autofind progress) sent to configuration listeners.
 */
public abstract class ConfigurationEvent {

    /** Kinds of configuration changes. */
    public enum EventType {
        ADD_UPDATE, DELETE, RELOAD, AUTOFIND_STARTED, AUTOFIND_UPDATED
    }

    private final EventType eventType;

    protected ConfigurationEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    /** The changed values (profiles, sources, a profile id...). */
    public abstract Object[] getValues();
}
