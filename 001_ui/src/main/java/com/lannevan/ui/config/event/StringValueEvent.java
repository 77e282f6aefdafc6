package com.lannevan.ui.config.event;

/**
 * Event container carrying a single cluster name.
 */
public class StringValueEvent extends ConfigurationEvent {

    private String clusterName;

    /**
     * Parameterized constructor.
     * @param type event type (add, modify, etc)
     * @param clusterName cluster name
     */
    public StringValueEvent(EventType type, String clusterName) {
        super(type);
        this.clusterName = clusterName;
    }

    /**
     * Gets the clusterName.
     * @return clusterName
     */
    public String getClusterName() {
        return clusterName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getValues() {
        return new String[] { clusterName };
    }
}
