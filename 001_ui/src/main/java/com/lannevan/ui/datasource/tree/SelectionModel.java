/*
 * Keeps the current selection for a data source tree, a mixed list of clusters and data sources,
 * in step with a DataSourceRegistry. Each registry change reruns reconcile, which drops entries
 * the registry no longer lists, picks a nearby replacement with findTarget when the whole
 * selection vanished, and otherwise falls back to the registry's first source. Query methods
 * filter the selection by type or cluster membership. setSelected validates against the registry
 * before replacing the selection. Both paths notify ValueHandler listeners only when the
 * selection's contents change.
 */
package com.lannevan.ui.datasource.tree;

import com.lannevan.core.api.data.DataSource;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.comparators.DataSourceComparator;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.listeners.ValueHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;

public class SelectionModel {

    /**
     * Only isAfter uses this, so it decides where findTarget stops scanning.
     */
    private static final DataSourceComparator ORDER = new DataSourceComparator();

    public static int flowState;

    private final DataSourceRegistry source;

    private final List<ValueHandler<List<Object>>> listeners = new ArrayList<>();

    /**
     * Holds DataSourceCluster and DataSource entries side by side, and their order matters to the
     * getSingle methods, which read index zero.
     */
    private final List<Object> selected = new ArrayList<>();

    public SelectionModel(DataSourceRegistry source) {
        this.source = source;
        // The listener ignores the registry's payload and reruns reconcile, while the direct call
        // below seeds the first selection at construction.
        source.addListener(((items) -> refresh()));
        reconcile();
    }

    private void refresh() {
        reconcile();
    }

    private void reconcile() {

        // Remove missing items / add the new one
        List<Object> oldSelected = new ArrayList<>(selected);
        // Anything absent from source.getDataSources() counts as unavailable, cluster entries
        // included if that list does not hold them.
        List<Object> unavailable = getUnavailable();
        if (!unavailable.isEmpty()) {
            selected.removeAll(unavailable);
            // A replacement is sought only when every selected entry was lost, and only near the
            // first lost entry.
            if (selected.isEmpty()) {
                findTarget(unavailable.get(0)).ifPresent(selected::add);
            }
        }

        if (selected.isEmpty()) {
            source.getFirstSource().ifPresent(selected::add);
        } else {
            // Nothing was lost here, but retainAvailable still rebuilds the selection in the
            // registry's data source order.
            retainAvailable();
        }

        // isEqualCollection compares element counts and ignores order, so a pure reordering
        // notifies nobody.
        if (!CollectionUtils.isEqualCollection(selected, oldSelected)) {
            notifyListeners();
        }

    }

    private boolean isAfter(Object value, Object target) {
        if (target instanceof ShellDataSource) {
            ShellDataSource x = (ShellDataSource) target;
            if (x.getCluster() != null) {
                // A clustered source is placed by its cluster's position, so the comparison uses a
                // cluster wrapper built from its name.
                return ORDER.compare(value, new DataSourceCluster(x.getCluster())) > 0;
            }
        }
        return ORDER.compare(value, target) > 0;
    }

    public List<Object> getSelected() {
        return new ArrayList<>(selected);
    }

    public Set<String> getSelectedKeys() {
        // The static value is read once, before the keys are built.
        int state = flowState;
        // The set merges selected cluster names (via toString) with the cluster names of selected
        // shell sources, collapsing duplicates and skipping sources that have no cluster.
        Set<String> keys = Stream.concat(
                clusterStream()
                        .map(DataSourceCluster::toString),
                getDataSources().stream()
                        .filter(x -> x instanceof ShellDataSource)
                        .map(x -> (ShellDataSource) x).map(ShellDataSource::getCluster)
                        .filter(Objects::nonNull)
        ).collect(Collectors.toSet());
        // A non-zero state flips the shared flag
        if (state != 0) {
            AbstractItemModel.flowFlag = !AbstractItemModel.flowFlag;
        }
        return keys;
    }

    /**
     * Keeps any DataSource, whereas getDataSources below keeps only ShellDataSource entries.
     */
    public List<DataSource> getDataItems() {
        return selected.stream()
                .filter(x -> x instanceof DataSource)
                .map(x -> (DataSource) x)
                .collect(Collectors.toList());
    }

    public List<DataSource> getDataSources() {
        return selected.stream()
                .filter(x -> x instanceof ShellDataSource)
                .map(x -> (DataSource) x)
                .collect(Collectors.toList());
    }


    public List<DataSource> getAvailableItems() {
        return source.flattenSources(selected);
    }

    public List<ShellDataSource> getAvailableSources() {
        return source.flattenSources(selected)
                .stream()
                .filter(x -> x instanceof ShellDataSource)
                .map(x -> (ShellDataSource) x)
                .collect(Collectors.toList());
    }

    public List<ShellDataSource> getSourcesWithCluster() {
        return selected.stream()
                .filter(x -> x instanceof ShellDataSource)
                .map(x -> (ShellDataSource) x)
                .filter(x -> x.getCluster() != null)
                .collect(Collectors.toList());
    }

    public List<DataSource> getSourcesWithoutCluster() {
        return selected.stream()
                .filter(x -> x instanceof ShellDataSource)
                .map(x -> (ShellDataSource) x)
                .filter(x -> x.getCluster() == null)
                .collect(Collectors.toList());
    }


    // Sources we expect but are not selected
    public List<DataSource> getMissingChildren() {

        // Lists the sources of the selected clusters, as the registry resolves them, that are not
        // themselves selected.
        return source.filterClusters(selected)
                .stream()
                .flatMap(x -> x.getSources()
                        .stream())
                .filter(x -> !selected.contains(x))
                .collect(Collectors.toList());

    }

    public List<DataSource> getAllChildren() {

        return clusterStream().flatMap(x -> x.getSources().stream())
                .collect(Collectors.toList());

    }


    public Optional<DataSource> getSingleItem() {
        // Empty for zero or several entries, and also when the only entry is a cluster.
        if (selected.size() != 1) {
            return Optional.empty();
        }
        if (!(selected.get(0) instanceof DataSource)) {
            return Optional.empty();
        }
        return Optional.of((DataSource) selected.get(0));
    }

    public Optional<ShellDataSource> getSingleSource() {
        if (selected.size() != 1) {
            return Optional.empty();
        }
        if (!(selected.get(0) instanceof ShellDataSource)) {
            return Optional.empty();
        }
        return Optional.of((ShellDataSource) selected.get(0));
    }

    public List<DataSourceCluster> getClusters() {
        return clusterStream().collect(Collectors.toList());
    }

    public List<DataSourceCluster> getActiveClusters() {
        return clusterStream().filter(DataSourceCluster::isEmpty).collect(Collectors.toList());
    }

    public List<DataSourceCluster> getInactiveClusters() {
        return clusterStream().filter((x) -> !x.isEmpty()).collect(Collectors.toList());
    }


    private Stream<DataSourceCluster> clusterStream() {
        return selected.stream()
                .filter(x -> x instanceof DataSourceCluster)
                .map(x -> (DataSourceCluster) x);
    }

    public void setSelected(List<Object> selected) {
        // An equal selection returns before validation and sends no notification.
        if (CollectionUtils.isEqualCollection(this.selected, selected)) {
            return;
        }
        // Validation throws before anything is cleared, so a rejected list leaves the old
        // selection in place.
        validateSelection(selected);
        this.selected.clear();
        this.selected.addAll(selected);
        notifyListeners();
    }

    private void validateSelection(List<Object> selected) {
        if (!selected.stream().allMatch(x -> {
            if (x instanceof DataSourceCluster) {
                return true;
            }
            if (x instanceof DataSource) {
                return true;
            }
            return false;
        })) {
            throw new IllegalArgumentException("");
        }
        // Every source the selection flattens to must be one the registry lists.
        if (!source.getDataSources().containsAll(source.flattenSources(selected))) {
            throw new IllegalArgumentException("");
        }
        // Every selected cluster must be among the registry's own clusters.
        if (!source.filterClusters(source.getItems()).containsAll(source.filterClusters(selected))) {
            throw new IllegalArgumentException("");
        }
    }

    // --------------------- Lifecycle

    public void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifyListeners();
        }
    }


    // ---------------------- Behaviour

    Optional<DataSource> findTarget(Object missing) {
        // An AtomicReference lets the ifPresent method references below assign the candidate.
        AtomicReference<DataSource> target = new AtomicReference<>();
        for (Object value : source.getItems()) {
            // The scan stops once a candidate exists and the current item sorts after the missing
            // one, so the last item seen before it wins. With items [A, B, C], missing B, and
            // ORDER placing C after B, A is taken, B is skipped as equal, and C breaks the loop,
            // returning A.
            if (target.get() != null && isAfter(value, missing)) {
                break;
            }
            if (!(value instanceof DataSourceCluster)) {
                // The missing item itself is never chosen.
                if (!value.equals(missing)) {
                    target.set((DataSource) value);
                }
                continue;
            }
            // Needs to handle two cases... the one in the cluster and the rest....
            DataSourceCluster cluster = (DataSourceCluster) value;
            if (missing instanceof ShellDataSource) {
                ShellDataSource x = (ShellDataSource) missing;

                // Next in cluster...
                cluster.getNeighbor(x).ifPresent(target::set);

                // Stop once a target is known and this is the missing source's own cluster
                if (target.get() != null && cluster.getClusterName().equals(x.getCluster())) {
                    break;
                }

            } else {
                // For a non-shell missing item, each other cluster offers its first source as the
                // candidate.
                if (!value.equals(missing)) {
                    ((DataSourceCluster) value).getFirstSource().ifPresent(target::set);
                }

            }

        }
        return Optional.ofNullable(target.get());
    }

    private List<Object> getUnavailable() {
        List<DataSource> available = source.getDataSources();
        return selected.stream()
                .filter(x -> !available.contains(x))
                .collect(Collectors.toList());
    }

    private void retainAvailable() {
        // A copy is needed because selected is cleared before the filter reads it.
        ArrayList<Object> oldSelected = new ArrayList<>(selected);
        selected.clear();
        selected.addAll(source.getDataSources().stream()
                .filter(x -> oldSelected.contains(x))
                .collect(Collectors.toList()));
    }

    // ---------------------------- Notification

    public void addListener(ValueHandler<List<Object>> listener) {
        listeners.add(listener);
    }

    public void removeListener(ValueHandler<List<Object>> listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Every listener receives the same copy, so changes made to it never reach selected.
        ArrayList<Object> selection = new ArrayList<>(selected);
        listeners.forEach(x -> x.handleEvent(selection));
    }


}
