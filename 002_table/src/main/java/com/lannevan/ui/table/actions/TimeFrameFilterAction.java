/*
 * Menu action that adds a time-frame filter to a search model's filter manager, bounded by the
 * dates of the selected result entries. After the user confirms through a FilterBuilder, a before
 * filter takes the latest date, an after filter the earliest, and any other type uses both as from
 * and to. setEntries must supply the selection before run.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.filter.builder.FilterBuilder;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;
import com.lannevan.ui.images.ImageConstants;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;

public class TimeFrameFilterAction extends Action {

	private final TimeFrameFilterType timeFrame;
	private final TabItemSearchModel searchModel;
	/**
	 * Null until setEntries is called; run reads it when building the filter.
	 */
	private ResultEntry[] selection;

	private static final String label = "".intern();
	private static final String[] labels = new String[] { 
			"".intern(),
			"".intern() };
	private final FilterBuilder filterBuilder;

	public TimeFrameFilterAction(TabItemSearchModel searchModel, TimeFrameFilterType timeFrame) {
		this.searchModel = searchModel;
		this.timeFrame = timeFrame;
		this.filterBuilder = new FilterBuilder();
		// The text is the time frame's toString followed by the first label.
		setText(String.format("%s%s", timeFrame.toString(), labels[0]));
		setImageDescriptor(ImageConstants.getDescriptor(ImageConstants.TIME_FILTER));
	}

	public void setEntries(ResultEntry[] selection) {
		this.selection = selection;
	}

	TabItemSearchModel getSearchModel() {
		return searchModel;
	}

	@Override
	public void run() {
		String filterAccept = labels[1];
		if (filterBuilder.confirm(filterAccept)) {
			if (timeFrame == TimeFrameFilterType.IS_BEFORE) {
				applyBefore();
				return;
			}
			if (timeFrame == TimeFrameFilterType.IS_AFTER) {
				applyAfter();
				return;
			}
			// Every type other than before and after takes this branch.
			applyBetween();
		}
	}

	private void applyBefore() {
		TimeFrameFilterModel model = timeFrame.createFilterModel(getMaxDate());
		searchModel.getFilterManager().addFilter(model);
	}

	private void applyAfter() {
		TimeFrameFilterModel model = timeFrame.createFilterModel(getMinDate());
		searchModel.getFilterManager().addFilter(model);
	}

	private void applyBetween() {
		TimeFrameFilterModel model = timeFrame.createFilterModel();
		model.setFrom(getMinDate());
		model.setTo(getMaxDate());
		searchModel.getFilterManager().addFilter(model);
	}

	private Date getMaxDate() {
		// Entries without a date are skipped, and if none has one, get throws
		// NoSuchElementException; for days 1, 5 and 3, max gives 5 and min gives 1.
		return entryDates().max(Date::compareTo).get();
	}

	private Date getMinDate() {
		return entryDates().min(Date::compareTo).get();
	}

	private Stream<Date> entryDates() {
		return Arrays.stream(selection)
				.map(entry -> entry.getDate())
				.filter(date -> date != null);
	}

}
