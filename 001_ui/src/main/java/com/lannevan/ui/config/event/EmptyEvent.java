package com.lannevan.ui.config.event;

/**
 * Event container without any values.
 */
public class EmptyEvent extends ConfigurationEvent {

    /**
     * Parameterized constructor.
     * @param type event type (add, modify, etc)
     */
    public EmptyEvent(EventType type) {
        super(type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getValues() {
        return new Object[] { };
    }
}
