package com.lannevan.ui.datasource.tree;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.comparators.DataSourceComparator;
import com.lannevan.ui.listeners.ValueHandler;
import com.lannevan.ui.common.observer.EventListener;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.config.event.DataSourcesEvent;
import com.lannevan.ui.config.event.EmptyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Display;

/**
 * Simple datasource tree abstraction, which models the datasource tree
 * and updates the tree model based on configuration change events.
 */
public class DataSourceTree {

    private static final DataSourceComparator comparator = new DataSourceComparator();

    private static DataSourceTree instance;

    private final List<ValueHandler<List<Object>>> listeners;
    private final ConfigurationController controller;
    private final EventListener<ConfigurationEvent> eventSource;

    private final List<DataSource> dataSources;
    private final List<Object> items;

    /**
     * Constructor.
     * @param controller config controller
     */
    private DataSourceTree(ConfigurationController controller) {
        this.listeners = new ArrayList<ValueHandler<List<Object>>>();
        this.dataSources = new ArrayList<DataSource>();
        this.items = new ArrayList<Object>();
        this.controller = controller;
        this.eventSource = event -> onEvent(event);
        controller.addListener(eventSource);
        loadSources();
    }

    /**
     * Initialisation entrypoint.
     * @param controller config controller
     */
    static void initialize(ConfigurationController controller) {
        instance = new DataSourceTree(controller);
    }

    /**
     * Lazy factory (initializes with the registered controller on first use).
     * @return singleton instance
     */
    public static DataSourceTree getInstance() {
        if (instance == null) {
            initialize(ApplicationRegistry.getBean(ConfigurationController.class));
        }
        return instance;
    }

    /**
     * Gets the current item list.
     * @return the raw item list from the tree
     */
    public List<Object> getItems() {
        return new ArrayList<Object>(items); // copy
    }

    /**
     * Handles a configuration change.
     * @param marker configuration event
     */
    private void onEvent(Object marker) {
        if (((marker instanceof DataSourcesEvent) || (marker instanceof EmptyEvent))) {
            Display.getDefault().syncExec(() -> refresh());
        }
    }

    /**
     * Loads the shell data sources and rebuilds the items.
     */
    private void loadSources() {
        dataSources.addAll(controller.getDataSourcesOfType(ShellDataSource.class));
        Collections.sort(dataSources, comparator);
        rebuildItems();
        notifyListeners();
    }

    /**
     * Clears and reloads all sources.
     */
    private void refresh() {
        dataSources.clear();
        loadSources();
    }

    /**
     * Rebuilds the items list, grouping sources into clusters.
     */
    private void rebuildItems() {
        items.clear();
        Map<String, DataSourceCluster> clusterIndex = new HashMap<String, DataSourceCluster>();
        DataSourceCluster cluster = null;
        for (DataSource source : dataSources) {
            if (source instanceof ShellDataSource) {
                String clusterName = ((ShellDataSource) source).getCluster();
                if (!StringUtils.isEmpty(clusterName)) {
                    cluster = clusterIndex.get(clusterName);
                    if (cluster == null) {
                        cluster = new DataSourceCluster(clusterName);
                        items.add(cluster);
                        clusterIndex.put(clusterName, cluster);
                    }
                    cluster.addSource((ShellDataSource) source);
                }
                else {
                    items.add(source); // straight to root
                }
            }
        }
        Collections.sort(items, comparator);
    }

    /**
     * Allows clients to access the flattened data source list.
     * @return the flattened list
     */
    List<DataSource> getDataSources() {
        return new ArrayList<DataSource>(dataSources);
    }

    /**
     * Allows clients to check if the source is present,
     * by looking into the tree model.
     * @param source datasource object
     * @return contains boolean
     */
    boolean containsSource(DataSource source) {
        return dataSources.contains(source);
    }

    /**
     * Allows clients to check if the source list is present,
     * by looking into the tree model.
     * @param sources datasource objects
     * @return contains boolean
     */
    boolean containsAllSources(List<DataSource> sources) {
        return dataSources.containsAll(sources);
    }

    /**
     * Adds a listener.
     * @param listener listener to add
     */
    void addListener(ValueHandler<List<Object>> listener) {
        listeners.add(listener);
    }

    /**
     * Removes a listener.
     * @param listener listener to remove
     */
    void removeListener(ValueHandler<List<Object>> listener) {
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
}
