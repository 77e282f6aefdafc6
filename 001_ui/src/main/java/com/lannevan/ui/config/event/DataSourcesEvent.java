package com.lannevan.ui.config.event;

import com.lannevan.core.api.data.DataSource;

/**
 * Data sources event container to operate on sets
 * of data sources.
 */
public class DataSourcesEvent extends ConfigurationEvent {

    private DataSource[] dataSources;

    /**
     * Parameterized constructor.
     * @param type event type (add, modify, etc)
     * @param dataSources set of data sources
     */
    public DataSourcesEvent(EventType type, DataSource... dataSources) {
        super(type);
        this.dataSources = dataSources;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getValues() {
        return dataSources;
    }
}
