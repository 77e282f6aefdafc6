/*
 * Mirrors filter changes of the owning group in its filter area. Each added model gets a new
 * FilterContainer, and each removed model has its container taken out of the map and disposed. A
 * replaced filter reuses the container at the same position. After removals the owner recomputes
 * filter states, removable flags and operation bar visibility; removals and replacements also
 * reset the tail button's visibility, and every change ends by laying out the shell.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.FilterModelListener;

import java.util.Iterator;
import java.util.List;

class FilterGroupListener
    implements FilterModelListener
{

    final GroupingFilterComposite owner;

    FilterGroupListener(GroupingFilterComposite groupingFilterComposite)
    {
        owner = groupingFilterComposite;
    }

    @Override
    public void onFiltersAdded(List<FilterModel> list)
    {
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            FilterModel model = (FilterModel)iterator.next();
            owner.addFilterComposite(new FilterContainer(owner.filterArea), model);
        }

        owner.layoutShell();
    }

    @Override
    public void onFiltersRemoved(List<FilterModel> list)
    {
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            FilterModel model = (FilterModel)iterator.next();
            FilterContainer container = (FilterContainer)owner.filterCompositeMap.remove(model);
            container.dispose();
        }

        owner.updateFilterStates();
        owner.updateRemovableFlags();
        owner.updateOperationBarVisibility();
        owner.tailButtonModel.setVisible(owner.searchModel.getSynchronizer());
        owner.layoutShell();
    }

    @Override
    public void onFilterReplaced(int position, FilterModel oldFilter, FilterModel newFilter)
    {
        FilterContainer container = (FilterContainer)owner.orderedFilterComposites.remove(position);
        // The cleared container keeps its place in the area, so the new filter's controls are
        // built where the old filter's controls were.
        container.clearChildren();
        owner.orderedFilterComposites.put(position, newFilter, container);
        owner.addFilterComposite(container, newFilter);
        owner.tailButtonModel.setVisible(owner.searchModel.getSynchronizer());
        owner.layoutShell();
    }
}
