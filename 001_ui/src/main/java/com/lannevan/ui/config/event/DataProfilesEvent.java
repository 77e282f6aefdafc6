package com.lannevan.ui.config.event;

import com.lannevan.core.api.data.DataProfile;

/**
 * Event container to operate on sets of data profiles.
 */
public class DataProfilesEvent extends ConfigurationEvent {

    private DataProfile[] profiles;

    /**
     * Parameterized constructor.
     * @param type event type (add, modify, etc)
     * @param profiles set of data profiles
     */
    public DataProfilesEvent(EventType type, DataProfile... profiles) {
        super(type);
        this.profiles = profiles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataProfile[] getValues() {
        return profiles;
    }
}
