package com.lannevan.core.api.data;

/**
 * A host or origin of log data (the local machine, an SSH host, ...).
 */
public interface DataSource {

    String getUuid();

    String getDescription();

    /** Key that is equal for two sources that reach the same endpoint in the same way. */
    Object getLogicallyEquivalentComparable();
}
