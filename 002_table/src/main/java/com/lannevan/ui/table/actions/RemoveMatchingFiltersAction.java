package com.lannevan.ui.table.actions;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.filter.CorrelationFilterModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.FilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;
import com.lannevan.ui.functor.search.filter.ValueFilterModel;

/**
 * Removes all correlation and value filters from filter list, then runs the time frame filter action.
 */
public class RemoveMatchingFiltersAction extends TimeFrameFilterAction {

	public RemoveMatchingFiltersAction(final TabItemSearchModel searchmodel, final TimeFrameFilterType timeFrameFilterType) {
		super(searchmodel, timeFrameFilterType);
	}

	@Override
	public void run() {
		// remove from filter list
		GroupingFilterModel filterListModel = getSearchModel().getFilterListModel();

		for (FilterModel filterModel : filterListModel.getFilters()) {
			// delete from filter list
			if ((filterModel instanceof CorrelationFilterModel) || (filterModel instanceof ValueFilterModel)) {
				filterListModel.remove(filterModel);
			}
		}
		super.run();
	}
}
