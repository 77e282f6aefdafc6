/*
 * Builds the editor view that matches one filter model, acting as a visitor. Each leaf visit
 * creates the matching composite in the container's row and passes it the grouping model, the
 * search tail button and synchronizer from the search model, and the visibility flag. The result
 * is kept in composite and read back with getComposite after a visit; before any visit it is null.
 * A grouping model gets no view and is rejected with an IllegalArgumentException.
 */
package com.lannevan.ui.functor.view.a;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.CurrentTimeUnitFilterModel;
import com.lannevan.ui.functor.filter.FilterModelVisitor;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.filter.TextFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.TimeOffsetFilterModel;

public class FilterViewFactory implements FilterModelVisitor {
	private final TabItemSearchModel searchModel;
	private final GroupingFilterModel filter;
	private final FilterContainer container;
	private final boolean visible;
	private FilterView composite;
	private static final String MESSAGE = decode("");

	// Restores a text kept in XOR-encoded form.
	private static String decode(String encoded) {
		// Each char is XORed with a key chosen by its index modulo 5, so index 7 uses the case 2
		// key and the same key recurs every five characters. The result is interned.
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			int key;
			switch (index % 5) {
			case 0:
				key = 17;
				break;
			case 1:
				key = 13;
				break;
			case 2:
				key = 30;
				break;
			case 3:
				key = 12;
				break;
			default:
				key = 112;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars).intern();
	}

	FilterViewFactory(TabItemSearchModel searchModel, GroupingFilterModel filter, FilterContainer container, boolean visible) {
		this.searchModel = searchModel;
		this.filter = filter;
		this.container = container;
		this.visible = visible;
	}

	@Override
	public void visitGrouping(GroupingFilterModel newFilter) {
		// Only leaf models get a view here, so a grouping model stops the build with an exception.
		throw new IllegalArgumentException(MESSAGE);
	}

	@Override
	public void visitText(TextFilterModel model1) {
		composite = new TextFilterComposite(
				filter,
				searchModel.getSearchTailButton(),
				searchModel.getSynchronizer(),
				container.getContainer(),
				model1,
				visible);
	}

	@Override
	public void visitTimeFrame(TimeFrameFilterModel model1) {
		composite = new TimeFrameFilterComposite(
				filter,
				searchModel.getSearchTailButton(),
				searchModel.getSynchronizer(),
				container.getContainer(),
				model1,
				visible);
	}

	@Override
	public void visitTimeOffset(TimeOffsetFilterModel model1) {
		composite = new RelativeTimeFilterComposite(
				filter,
				searchModel.getSearchTailButton(),
				searchModel.getSynchronizer(),
				container.getContainer(),
				model1,
				visible);
	}

	@Override
	public void visitTimeUnit(CurrentTimeUnitFilterModel model1) {
		// Current-time-unit models use the same relative-time composite as time-offset models.
		composite = new RelativeTimeFilterComposite(
				filter,
				searchModel.getSearchTailButton(),
				searchModel.getSynchronizer(),
				container.getContainer(),
				model1,
				visible);
	}

	public FilterView getComposite() {
		return composite;
	}
}
