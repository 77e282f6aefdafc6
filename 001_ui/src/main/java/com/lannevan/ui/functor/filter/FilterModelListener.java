package com.lannevan.ui.functor.filter;

import java.util.List;

import org.eclipse.core.databinding.observable.IObservablesListener;

/**
 * Listens for added or removed filters
 */
public interface FilterModelListener extends IObservablesListener {
	/**
	 * Callback when filters are added
	 * 
	 * @param filterModelList
	 *            list of new filter models
	 */
	void onFiltersAdded(List<FilterModel> filterModelList);

	/**
	 * Callback when filters are removed
	 * 
	 * @param filterModelList
	 *            list of removed filter models
	 */
	void onFiltersRemoved(List<FilterModel> filterModelList);

	/**
	 * Callback when a filter model has been replaced
	 * 
	 * @param index
	 *            index of replaced model
	 * @param oldModel
	 *            old model
	 * @param newModel
	 *            new model
	 */
	void onFilterReplaced(int index, FilterModel oldModel, FilterModel newModel);
}
