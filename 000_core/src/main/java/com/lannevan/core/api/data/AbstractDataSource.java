package com.lannevan.core.api.data;

import java.util.UUID;

import javax.xml.bind.annotation.XmlID;

/**
 * Common base of the concrete data sources: identity (uuid) and description.
 */
public abstract class AbstractDataSource implements DataSource {

    private String uuid = UUID.randomUUID().toString();

    private String description;

    /** Also the XML id by which other sources refer to this one (a shell host's jump host). */
    @XmlID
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
