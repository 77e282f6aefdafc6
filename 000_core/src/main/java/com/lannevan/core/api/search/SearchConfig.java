package com.lannevan.core.api.search;

import com.lannevan.core.api.filter.FilterVisitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Base of all search filters. A search calls {@link #initialize()} once, then {@link #matches(String, Date)} per entry.
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class SearchConfig {

    @XmlAttribute(name = "id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Prepares the filter for matching (compiles patterns, fixes time borders); called before a search. */
    public void initialize() {
    }

    /**
     * Decides whether an entry passes this filter.
     * @param text whole text of the entry
     * @param time time stamp of the entry, null when the entry has none
     */
    public abstract boolean matches(String text, Date time);

    public abstract void accept(FilterVisitor visitor);

    /** True when the filter sets no condition (e.g. an empty pattern); such a filter matches everything. */
    public boolean isEmpty() {
        return false;
    }

    /** This filter and all filters nested in it that are instances of the given type. */
    public <T extends SearchConfig> List<T> getFiltersOfType(Class<T> type) {
        List<T> result = new ArrayList<>();
        if (type.isInstance(this)) {
            result.add(type.cast(this));
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
