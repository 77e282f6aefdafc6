/*
 * Reacts to a change of the observed mode value. When the value's text equals monitoringModeText,
 * filters not allowed for monitoring are moved out of the group into the owner's
 * unmonitoredFilters. A blank TextFilterModel is then added if the group is left empty, and a lone
 * filter whose link is not expanded switches the owner to exclude mode. Any other value puts the
 * set-aside filters back and drops the added text filter if its pattern is still empty. Both paths
 * end by refreshing the owner's summary.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;

import java.util.Iterator;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;

class TextModeListener
    implements IValueChangeListener
{

    final GroupingFilterComposite owner;

    TextModeListener(GroupingFilterComposite groupingFilterComposite)
    {
        owner = groupingFilterComposite;
    }

    @Override
    public void handleValueChange(ValueChangeEvent event)
    {
        if(event.getObservableValue().getValue().toString().equals(monitoringModeText))
        {
            FilterModel model;
            // Filters are collected here and removed in a separate loop, so the group's filter
            // list is not changed while it is being iterated.
            for(Iterator modelIterator = owner.filterGroup.getFilterModels().iterator(); modelIterator.hasNext();)
            {
                model = (FilterModel)modelIterator.next();
                if(!model.isAllowedForMonitoring())
                    owner.unmonitoredFilters.add(model);
            }

            FilterModel unmonitored;
            for(Iterator removeIterator = owner.unmonitoredFilters.iterator(); removeIterator.hasNext(); owner.filterGroup.removeFilter(unmonitored))
                unmonitored = (FilterModel)removeIterator.next();

            // Keeps at least one filter in the group while monitoring.
            if(owner.filterGroup.getFilterCount() == 0)
            {
                ownFilter = new TextFilterModel();
                owner.filterGroup.addFilter(ownFilter);
            }
            if(owner.filterGroup.getFilterCount() == 1 && !owner.isLinkExpanded())
                owner.setExcludeMode(true);
        } else
        {
            FilterModel restored;
            for(Iterator restoreIterator = owner.unmonitoredFilters.iterator(); restoreIterator.hasNext(); owner.filterGroup.addFilter(restored))
                restored = (FilterModel)restoreIterator.next();

            owner.unmonitoredFilters.clear();
            // Only an untouched own filter is removed; one whose pattern was filled in stays in
            // the group.
            if(ownFilter != null && "".equals(ownFilter.getPattern()))
            {
                owner.filterGroup.removeFilter(ownFilter);
                ownFilter = null;
            }
        }
        owner.refreshSummary();
    }

    private TextFilterModel ownFilter;

    private static final String monitoringModeText;

    static 
    {
        char chars[] = "".toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 64;
                break;

            case 1:
                key = 24;
                break;

            case 2:
                key = 78;
                break;

            case 3:
                key = 125;
                break;

            default:
                key = 102;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }

        monitoringModeText = (new String(chars)).intern();
    }
    
}
