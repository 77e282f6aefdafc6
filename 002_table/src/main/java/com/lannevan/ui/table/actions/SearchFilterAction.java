/*
 * Provides a menu action that adds a value filter on the description of a single selected entry to
 * the search's filter list. It is enabled only when that description is not blank.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.search.filter.ValueFilterModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.images.ImageConstants;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;

/**
 * Adds a filter on the message of the selected entry to the filters of the search.
 */
public class SearchFilterAction extends Action {

	private final TabItemSearchModel searchModel;

	/**
	 * Set by setEntries and read by run. It is null unless exactly one entry is selected.
	 */
	private String value;

	public SearchFilterAction(final TabItemSearchModel searchModel) {
		this.searchModel = searchModel;
		setText("Filter on this message");
		setImageDescriptor(ImageConstants.getDescriptor(ImageConstants.FILTER_IMAGE));
	}

	public void setEntries(final ResultEntry[] entries) {
		// A selection of zero or several entries, or a null array, clears the value, which
		// disables the action.
		value = entries != null && entries.length == 1 ? entries[0].getDescription() : null;
		setEnabled(StringUtils.isNotBlank(value));
	}

	@Override
	public void run() {
		// The repeated check makes run a no-op if it is called while no usable value is set.
		if (StringUtils.isNotBlank(value)) {
			final ValueFilterModel filter = new ValueFilterModel(value);
			filter.setName(value);
			searchModel.getFilterListModel().addFilter(filter);
		}
	}
}
