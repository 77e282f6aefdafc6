/*
 * Describes one tab: its source item and path, the summary and detail flags, and whatever the tab
 * kind supplies. The constructor copies the two flags from a previous context and then lets
 * TabSearchBinding visit the source, which fills the search-related fields for a search tab or the
 * data unit for a file-scroller tab, so each Optional getter may return empty.
 */
package com.lannevan.ui.functor.model;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataUnit;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.functor.searchtail.TabItemFunctor;
import com.lannevan.ui.functor.filter.GroupingFilterModel;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * A SearchTabContext lets you extract the data contained within a tab
 */
public class SearchTabContext
{
	private final ItemModel source;
	private final Path path;
	
	private PreferenceResultModel summary;
	private DataProfile dataProfile;
	private GroupingFilterModel viewHandler;
	private DataUnit profileInfo;
	
	/**
	 * Both flags default to true when there is no previous context.
	 */
	private boolean showSummary = true;
	private boolean showDetails = true;
	
	/**
	 * Create a context from a source
	 * @param source The source of the context
	 * @param oldContext The previous context if applicable
	 */
	public SearchTabContext(TabItemFunctor source, Path path, SearchTabContext oldContext)
	{
		this.source = source;
		this.path = path;

		if (oldContext != null)
		{
			this.showSummary = oldContext.showSummary;
			this.showDetails = oldContext.showDetails;
		}
		
		// The visitor calls back into this object's setters while the constructor is still
		// running.
		TabSearchBinding callback = new TabSearchBinding(this);
		callback.bind(source);
	}
	
	public ItemModel getSource()
	{
		return source;
	}
	
	public String getDisplayName()
	{
		// With a data unit, the name is the last part of its location path plus '@' and its
		// origin: path /logs/app.log and origin o1 give app.log@o1; otherwise the source's own
		// name is used.
		if (profileInfo != null)
		{
			String unitName = Paths.get(profileInfo.getLocation().getPath()).getFileName().toString();
			return unitName + '@' + profileInfo.getOrigin();
		}
		else
		{
			return source.getName();
		}
	}
	
	public Optional<PreferenceResultModel> getSummary()
	{
		return Optional.ofNullable(summary);
	}
	
	public Optional<DataProfile> getDataProfile()
	{
		return Optional.ofNullable(dataProfile);
	}
	
	public Optional<GroupingFilterModel> getViewHandler()
	{
		return Optional.ofNullable(viewHandler);
	}
	
	public Optional<DataUnit> getProfileInfo()
	{
		return Optional.ofNullable(profileInfo);
	}

	public void setSummary(PreferenceResultModel summary)
	{
		this.summary = summary;
	}

	public void setDataProfile(DataProfile dataProfile)
	{
		this.dataProfile = dataProfile;
	}

	public void setViewHandler(GroupingFilterModel viewHandler)
	{
		this.viewHandler = viewHandler;
	}

	public void setProfileInfo(DataUnit profileInfo)
	{
		this.profileInfo = profileInfo;
	}

	public Path getPath2()
	{
		return path;
	}

	public String getFileName2()
	{
		return path.getFileName().toString();
	}

	public boolean isShowSummary()
	{
		return showSummary;
	}

	public void setShowSummary(boolean showSummary)
	{
		this.showSummary = showSummary;
	}

	public boolean isShowDetails()
	{
		return showDetails;
	}

	public void setShowDetails(boolean showDetails)
	{
		this.showDetails = showDetails;
	}
}
