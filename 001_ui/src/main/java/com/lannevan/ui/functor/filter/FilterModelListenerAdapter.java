package com.lannevan.ui.functor.filter;

import java.util.List;

/**
 * An empty implementation of {@link FilterModelListener}
 */
public class FilterModelListenerAdapter implements FilterModelListener {
	/** {@inheritDoc} */
	@Override
	public void onFiltersAdded(List<FilterModel> filterModelList) {
		// empty
	}

	/** {@inheritDoc} */
	@Override
	public void onFiltersRemoved(List<FilterModel> filterModelList) {
		// empty
	}

	@Override
	public void onFilterReplaced(int index, FilterModel oldModel, FilterModel newModel) {
		// empty
	}
}
