/*
 * Converts a core filter object into its matching UI filter model. The filter's accept call
 * selects one visit method, which stores the result for getFilterModel to return.
 */
package com.lannevan.ui.functor.filter;

import com.lannevan.core.api.filter.EmptyFilter;
import com.lannevan.core.api.filter.FilterVisitor;
import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.search.time.CurrentTimeUnitFilter;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.core.api.filter.time.TimeOffsetFilter;

public class FilterModelConverter implements FilterVisitor {

	private FilterModel filterModel;

	@Override
	public void visitEmpty(EmptyFilter f) {
		// An empty filter has no model class of its own, so it becomes a blank text model.
		filterModel = new TextFilterModel();
	}

	@Override
	public void visitGrouping(GroupingFilter f) {
		filterModel = GroupingFilterModel.fromPojo(f);
	}

	@Override
	public void visitText(TextFilter f) {
		filterModel = TextFilterModel.fromPojo(f);
	}

	@Override
	public void visitTimeFrame(TimeFrameFilter f) {
		filterModel = TimeFrameFilterModel.fromFilter(f);
	}

	@Override
	public void visitTimeOffset(TimeOffsetFilter f) {
		filterModel = TimeOffsetFilterModel.fromPojo(f);
	}

	@Override
	public void visitCurrentTimeUnit(CurrentTimeUnitFilter f) {
		filterModel = CurrentTimeUnitFilterModel.fromPojo(f);
	}

	/**
	 * Returns null before any visit. Otherwise it returns the result of the most recent visit.
	 */
	public FilterModel getFilterModel() {
		return filterModel;
	}
}
