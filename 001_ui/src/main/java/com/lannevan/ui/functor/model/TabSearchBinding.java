/*
 * Visitor that copies tab data into a SearchTabContext; bind dispatches on the tab's kind through
 * accept.
 */
package com.lannevan.ui.functor.model;

import com.lannevan.ui.functor.searchtail.FileScrollerTabItem;
import com.lannevan.ui.functor.searchtail.TabItemFunctor;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.searchtail.TabItemVisitor;

public class TabSearchBinding implements TabItemVisitor
{
	private final SearchTabContext owner;

	TabSearchBinding(SearchTabContext owner)
	{
		this.owner = owner;
	}

	void bind(TabItemFunctor functor)
	{
		functor.accept(this);
	}
	
	@Override
	public void visitSearch(TabItemSearchModel search)
	{
		// A search tab supplies the group filter, the selected profile and the filter model, and
		// leaves the data unit unset.
		owner.setViewHandler(search.getGroupFilter());
		owner.setDataProfile(search.getSnapshot().getProfiles().getSelectedProfile());
		owner.setSummary(search.getSnapshot().getFilterModel());
	}

	@Override
	public void visitFileScroller(FileScrollerTabItem fileScroller)
	{
		owner.setProfileInfo(fileScroller.getDataUnit());
	}
}
