package com.lannevan.ui.datasource.tree;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.comparators.DataSourceComparator;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Simple datasource cluster abstraction.
 */
public class DataSourceCluster {

    private static final DataSourceComparator comparator = new DataSourceComparator();

    private final LinkedList<ShellDataSource> sources;
    private String clusterName;

    /**
     * Constructor.
     * @param clusterName cluster name
     */
    public DataSourceCluster(String clusterName) {
        this.clusterName = clusterName;
        this.sources = new LinkedList<ShellDataSource>();
    }

    /**
     * Constructor.
     * @param clusterName cluster name
     * @param sources child data sources
     */
    public DataSourceCluster(String clusterName, ShellDataSource... sources) {
        this.clusterName = clusterName;
        this.sources = new LinkedList<ShellDataSource>(Arrays.stream(sources).collect(Collectors.toList()));
        Collections.sort(this.sources, comparator);
    }

    /**
     * Adds a single source.
     * @param source data source
     */
    public void addSource(ShellDataSource source) {
        source.setCluster(clusterName);
        sources.add(source);
        Collections.sort(sources, comparator);
    }

    /**
     * Removes a single source.
     * @param source data source
     */
    public void removeSource(ShellDataSource source) {
        sources.remove(source);
    }

    /**
     * Clears items from the cluster.
     */
    public void clear() {
        sources.clear();
    }

    /**
     * Gets the clusterName.
     * @return clusterName
     */
    public String getClusterName() {
        return clusterName;
    }

    /**
     * Sets the clusterName.
     * @param clusterName the new clusterName
     */
    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
        for (ShellDataSource source : sources) {
            source.setCluster(clusterName);
        }
    }

    /**
     * Gets the sources.
     * @return sources
     */
    public LinkedList<ShellDataSource> getSources() {
        return new LinkedList<ShellDataSource>(sources);
    }

    /**
     * Gets the first source of the sorted list.
     * @return the first source
     */
    public Optional<DataSource> getFirstSource() {
        return sources.isEmpty() ? Optional.empty() : Optional.of(sources.getFirst());
    }

    /**
     * Gets the last source of the sorted list.
     * @return the last source
     */
    public Optional<DataSource> getLastSource() {
        return sources.isEmpty() ? Optional.empty() : Optional.of(sources.getLast());
    }

    /**
     * Gets the neighbor of a given source, or the first source, if it is not
     * contained - if empty, there is no other neighbor (cluster size is 1 and
     * it is already selected).
     * @return optional neighbor
     */
    public Optional<DataSource> getNeighbor(ShellDataSource source) {
        int index = sources.indexOf(source);
        if (index == -1) {
            return getFirstSource();
        }
        else if (sources.size() > 1) {
            return Optional.of(sources.get(index + ((index == 0) ? 1 : -1)));
        }
        return Optional.empty();
    }

    /**
     * Gets the source count.
     * @return the overall source count
     */
    public int size() {
        return sources.size();
    }

    /**
     * Checks if the sources array is empty.
     * @return true if empty
     */
    public boolean isEmpty() {
        return sources.isEmpty();
    }

    @Override
    public String toString() {
        return clusterName;
    }

    /**
     * Makes a copy of the current cluster and source group.
     * @return copy with a new sources list holding the same sources
     */
    public DataSourceCluster copy() {
        DataSourceCluster copy = new DataSourceCluster(clusterName);
        copy.sources.addAll(this.sources);
        return copy;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.clusterName)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        DataSourceCluster rhs = ((DataSourceCluster) obj);
        return new EqualsBuilder()
                .append(this.clusterName, rhs.clusterName)
                .isEquals();
    }
}
