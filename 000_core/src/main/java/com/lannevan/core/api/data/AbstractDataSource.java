package com.lannevan.core.api.data;

import java.util.UUID;

/**
 * Common base of the concrete data sources: identity (uuid) and description.
 */
public abstract class AbstractDataSource implements DataSource {

    private String uuid = UUID.randomUUID().toString();

    private String description;

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public Object getLogicallyEquivalentComparable() {
        return getUuid();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj != null && obj.getClass() == getClass()
                && uuid != null && uuid.equals(((AbstractDataSource) obj).uuid);
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(getDescription());
    }
}
