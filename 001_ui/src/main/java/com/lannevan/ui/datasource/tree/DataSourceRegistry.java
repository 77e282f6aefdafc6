package com.lannevan.ui.datasource.tree;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.comparators.DataSourceComparator;
import com.lannevan.ui.listeners.ValueHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Simple data source registry.
 */
public class DataSourceRegistry {

    private static final DataSourceComparator comparator = new DataSourceComparator();

    private final List<ValueHandler<List<Object>>> listeners = new ArrayList<ValueHandler<List<Object>>>();

    private final DataSourceTree sourceTree;
    private final Optional<LocalDataSource> localSource;

    private final List<DataSourceCluster> clusters;
    private final List<Object> items;

    private final ValueHandler<List<Object>> itemsListener;

    private boolean disposed;

    /**
     * Constructor.
     * @param localSource optional local data source
     */
    public DataSourceRegistry(Optional<LocalDataSource> localSource) {
        this.clusters = new ArrayList<DataSourceCluster>();
        this.items = new ArrayList<Object>();
        this.sourceTree = DataSourceTree.getInstance();
        this.localSource = localSource;
        this.itemsListener = list -> refreshItems(list);
        localSource.ifPresent(source -> items.add(source));
        sourceTree.addListener(itemsListener);
        items.addAll(sourceTree.getItems());
        Collections.sort(items, comparator);
    }

    /**
     * Refreshes the cluster objects and all items.
     * @param list new items from the sourcetree
     */
    private void refreshItems(List<Object> list) {
        synchronized (items) {
            items.clear();
            localSource.ifPresent(source -> items.add(source));
            items.addAll(list);
            items.addAll(pruneClusters());
            Collections.sort(items, comparator);
            notifyListeners();
        }
    }

    /**
     * Removes clusters already present in the items from the cluster list.
     * @return pruned list (for convenience)
     */
    private List<DataSourceCluster> pruneClusters() {
        items.stream().filter(item -> item instanceof DataSourceCluster)
                .forEach(item -> clusters.remove(item));
        return clusters;
    }

    /**
     * Creates a new cluster, adds it to the cluster list and refreshes the items.
     * @param name cluster name
     * @return data source cluster
     */
    public DataSourceCluster createCluster(String name) {
        DataSourceCluster cluster = new DataSourceCluster(name);
        clusters.add(cluster);
        refreshItems(sourceTree.getItems());
        return cluster;
    }

    /**
     * Adds an existing cluster after clearing its sources.
     * @param cluster cluster object to add to registry.
     */
    public void addCluster(DataSourceCluster cluster) {
        cluster.clear();
        clusters.add(cluster);
    }

    /**
     * Removes clusters and notifies listeners, if asked to.
     * @param clusters cluster objects to remove from registry
     * @param notify trigger an update
     */
    public void removeClusters(List<DataSourceCluster> clusters, boolean notify) {
        if (this.clusters.removeAll(clusters)) {
            items.removeAll(clusters);
            if (notify) {
                notifyListeners();
            }
        }
    }

    /**
     * Gets the first item in the list.
     * @return first item (or empty)
     */
    public Optional<Object> getFirstItem() {
        return items.isEmpty() ? Optional.empty() : Optional.of(items.get(0));
    }

    /**
     * Gets the first source in the list, looking into clusters.
     * @return the first source, if it exists
     */
    public Optional<DataSource> getFirstSource() {
        for (Object item : items) {
            if (item instanceof DataSourceCluster) {
                Optional<DataSource> subSource = ((DataSourceCluster) item).getFirstSource();
                if (subSource.isPresent()) {
                    return subSource;
                }
            }
            else {
                return Optional.of((DataSource) item);
            }
        }
        return Optional.empty();
    }

    /**
     * Gets the flattened datasource list of the items.
     * @return the datasource list, including the sources within clusters
     */
    public List<DataSource> getDataSources() {
        return flattenSources(items);
    }

    /**
     * Gets the shell data sources at the top level of the items.
     * @return shell datasource list
     */
    public List<DataSource> getShellDataSources() {
        return items.stream().filter(item -> item instanceof ShellDataSource)
                .map(item -> (DataSource) item).collect(Collectors.toList());
    }

    /**
     * Gets the current item list.
     * @return the item list
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * Gets the items together with the sources within clusters.
     * @return all items
     */
    List<Object> getAllItems() {
        return Stream.concat(items.stream(), items.stream()
                .filter(item -> item instanceof DataSourceCluster)
                .flatMap(item -> ((DataSourceCluster) item).getSources().stream()))
                .collect(Collectors.toList());
    }

    /**
     * Gets a list of clusters with size > 0.
     * @return all non-empty clusters
     */
    public List<DataSourceCluster> getNonEmptyClusters() {
        return filterClusters(items).stream().filter(cluster -> !cluster.isEmpty()).collect(Collectors.toList());
    }

    /**
     * Checks if a cluster is present.
     * @param name name of cluster
     * @return contained flag
     */
    public boolean hasCluster(String name) {
        return filterClusters(items).stream().map(cluster -> cluster.toString())
                .anyMatch(clusterName -> name.equals(clusterName));
    }

    /**
     * Flattens a list of sources into a 1-tier list.
     * @param items source tree list
     * @return flattened list
     */
    List<DataSource> flattenSources(List<Object> items) {
        return Stream.concat(
                items.stream().filter(item -> item instanceof DataSource).map(item -> (DataSource) item),
                items.stream().filter(item -> item instanceof DataSourceCluster)
                        .map(item -> (DataSourceCluster) item)
                        .flatMap(cluster -> cluster.getSources().stream()))
                        .collect(Collectors.toList());
    }

    /**
     * Filters out just the clusters.
     * @param items item list from source tree
     * @return cluster list
     */
    List<DataSourceCluster> filterClusters(List<Object> items) {
        return items.stream()
                .filter(item -> item instanceof DataSourceCluster).map(item -> (DataSourceCluster) item)
                .collect(Collectors.toList());
    }

    /**
     * Gets the list of cluster names.
     * @return a list of cluster names
     */
    public List<String> getClusterNames() {
        return items.stream().filter(item -> item instanceof DataSourceCluster)
                .map(item -> item.toString()).collect(Collectors.toList());
    }

    /**
     * Finds a cluster in the items model.
     * @param name cluster name
     * @return cluster (optional)
     */
    public Optional<DataSourceCluster> findCluster(String name) {
        if (name == null) {
            return Optional.empty();
        }
        return items.stream().filter(item -> item instanceof DataSourceCluster)
                .map(item -> (DataSourceCluster) item).filter(cluster -> cluster.getClusterName().equals(name)).findAny();
    }

    /**
     * Adds a listener.
     * @param listener listener to add
     */
    public void addListener(ValueHandler<List<Object>> listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener.
     * @param listener listener to remove
     */
    public void removeListener(ValueHandler<List<Object>> listener) {
        listeners.remove(listener);
    }

    /**
     * Notifies all listeners of a change.
     */
    @SuppressWarnings("unchecked")
    private void notifyListeners() {
        final List<Object> itemsDefensiveCopy = (List<Object>) new ArrayList<Object>(items);
        listeners.forEach(listener -> listener.handleEvent(itemsDefensiveCopy));
    }

    /**
     * Detaches from the source tree and marks this registry as disposed.
     */
    public void dispose() {
        sourceTree.removeListener(itemsListener);
        disposed = true;
    }

    /**
     * Checks whether this registry has been disposed.
     * @return true if disposed
     */
    public boolean isDisposed() {
        return disposed;
    }
}
