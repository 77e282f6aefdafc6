/*
 * Tells FilterModelListener instances about additions to, removals from and replacements in a
 * grouping model's child list. Single-model events are wrapped in a one-element list, so listeners
 * only ever get the batch callbacks for additions and removals. Every event is delivered on the
 * SWT default display's thread through syncExec, with the caller waiting until all listeners have
 * run.
 */
package com.lannevan.ui.functor.filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;

import com.lannevan.ui.listeners.ListenerNotifier;

public class FilterListListeners extends ListenerNotifier {

    private final List<FilterModelListener> listeners = new ArrayList<>();

    public void addListener(FilterModelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FilterModelListener listener) {
        listeners.remove(listener);
    }

    protected void fireModelAdded(FilterModel filterModel) {
        // Wrapping the one model lets onFiltersAdded serve both the single and the batch path.
        List<FilterModel> list = new ArrayList<>();
        list.add(filterModel);
        fireModelsAdded(list);
    }

    protected void fireModelsAdded(List<FilterModel> modelList) {
        Display.getDefault().syncExec(() -> listeners.forEach(l -> l.onFiltersAdded(modelList)));
    }

    protected void fireModelRemoved(FilterModel filterModel) {
        List<FilterModel> list = new ArrayList<>();
        list.add(filterModel);
        fireModelsRemoved(list);
    }

    protected void fireModelsRemoved(List<FilterModel> modelList) {
        // The list is passed as given, not copied; GroupingFilterModel.clearFilters passes its
        // live list and clears it only after this returns.
        Display.getDefault().syncExec(() -> listeners.forEach(l -> l.onFiltersRemoved(modelList)));
    }

    protected void fireModelReplaced(int index, FilterModel current, FilterModel newModel) {
        // index is the position the new model now holds, which is the position current had.
        Display.getDefault().syncExec(() -> listeners.forEach(l -> l.onFilterReplaced(index, current, newModel)));
    }
}
