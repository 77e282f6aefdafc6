/*
 * Holds a search filter's time frame, log-level items, text and enabled flag, and tells three
 * listener groups about changes: filter listeners for the time frame, results listeners for the
 * entry set, preference listeners for text and the flag. Setters fire only on a real change, and
 * every notification runs through syncExec on the SWT UI thread. reset goes through those setters,
 * so it can fire filter and results listeners once each and preference listeners twice.
 */
package com.lannevan.ui.functor.model;

import com.google.common.base.Objects;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.widgets.Display;

public class SearchFilterModel extends ListenerNotifier
{
	private final UserPreferencesModel preferences;
	
	private final List<ValueListener<SearchFilterModel>> filterListeners = new ArrayList<>();
	private final List<ValueListener<SearchFilterModel>> resultsListeners = new ArrayList<>();
	private final List<ValueListener<SearchFilterModel>> preferenceListeners = new ArrayList<>();
	
	/**
	 * A concurrent key set, so it can be read and filled from different threads; membership
	 * follows LogLevelItem equality.
	 */
	private final Set<LogLevelItem> entries = ConcurrentHashMap.newKeySet();
	
	private TimeFrameFilter timeFrame;
	private String text = "";
	private boolean enabled;
	
	SearchFilterModel(UserPreferencesModel preferences)
	{
		this.preferences = preferences;
	}
	
	void reset()
	{
		setTimeFrame(null);
		clearEntries();
		setText("");
		setEnabled(false);
	}

	public TimeFrameFilter getTimeFrame()
	{
		return timeFrame;
	}
	
	public void setTimeFrame(TimeFrameFilter timeFrame)
	{
		// Frames are compared, not the filter objects: a new filter with an equal frame is ignored
		// and the old object is kept, and null on either side counts as a null frame.
		if (!Objects.equal(this.timeFrame == null ? null : this.timeFrame.getFrame(), timeFrame == null ? null : timeFrame.getFrame()))
		{
			this.timeFrame = timeFrame;
			notifyFilterListeners();
		}
	}
	
	public void addEntries(Collection<ResultEntry> entries)
	{
		// The size is tested once before the loop, so a call that starts below the cap adds every
		// new level in its batch; no listener is notified here.
		if (this.entries.size() < getMaxEntries())
		{
			for (ResultEntry entry : entries)
			{
				LogLevelItem newItem = new LogLevelItem(entry.getLogLevel());
				
				if (!this.entries.contains(newItem))
				{
					this.entries.add(newItem);
				}
			}
		}
	}
	
	public void clearEntries()
	{
		// Only enabled names are captured, so clearing a set of all-disabled items fires no event.
		Collection<String> oldEntries = getEntryNames();
		entries.clear();
		if (!oldEntries.isEmpty())
		{
			notifyResultsListeners();
		}
	}
	
	public void setEntries(Set<LogLevelItem> logLevelItems)
	{
		Collection<String> oldEntries = getEntryNames();
		for (LogLevelItem item : logLevelItems)
		{
			// Removing first replaces an equal item with the given instance, so its enabled state
			// is taken over; add alone would keep the old object.
			entries.remove(item);
			entries.add(item);
		}
		// Compared by enabled names only: if A and B are enabled and the new items disable B,
		// names go from {A, B} to {A} and listeners fire.
		if (!CollectionUtils.isEqualCollection(oldEntries, getEntryNames()))
		{
			notifyResultsListeners();
		}
	}
	
	public boolean hasInactiveEntries()
	{
		return entries.stream().anyMatch(item -> !item.getEnabled());
	}
	
	public List<Integer> getEntryIds()
	{
		return entries.stream().filter(LogLevelItem::getEnabled).map(LogLevelItem::getLevel).collect(Collectors.toList());
	}
	
	public Set<String> getEntryNames()
	{
		return entries.stream().filter(LogLevelItem::getEnabled).map(LogLevelItem::getName).collect(Collectors.toSet());
	}

	public List<String> getSortedNames()
	{
		return entries.stream().filter(LogLevelItem::getEnabled).sorted((left, right) -> Long.compare(right.getLevel(), left.getLevel())).map(LogLevelItem::getName).collect(Collectors.toList());
	}

	public Set<LogLevelItem> copyEntries()
	{
		return entries.stream().map(LogLevelItem::clone).collect(Collectors.toSet());
	}
	
	private int getMaxEntries()
	{
		// The cap is the number of log-level types in the default configuration plus one; with 5
		// types, calls to addEntries add nothing once 6 or more items are held.
		return preferences.getLogLevelConfigPreferences().getDefaultConfiguration().getLogLevelTypes().size() + 1;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String text)
	{
		if (!Objects.equal(this.text, text))
		{
			this.text = text;
			notifyPreferenceListeners();
		}
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			notifyPreferenceListeners();
		}
	}
	
	@Override
	public SearchFilterModel clone()
	{
		// The clone shares the preferences but starts with no listeners, and its fields are set
		// directly so no event fires.
		SearchFilterModel clone = new SearchFilterModel(preferences);
		if (timeFrame != null)
		{
			clone.timeFrame = timeFrame.clone();
		}
		clone.entries.addAll(copyEntries());
		clone.text = text;
		clone.enabled = enabled;
		return clone;
	}
	
	public void addResultsListener(ValueListener<SearchFilterModel> listener)
	{
		resultsListeners.add(listener);
	}
	
	public void removeResultsListener(ValueListener<SearchFilterModel> listener)
	{
		resultsListeners.remove(listener);
	}
	
	public void notifyResultsListeners()
	{
		Display.getDefault().syncExec(() -> resultsListeners.forEach(listener -> listener.handleValue(this)));
	}
	
	public void addFilterListener(ValueListener<SearchFilterModel> listener)
	{
		filterListeners.add(listener);
	}
	
	public void removeFilterListener(ValueListener<SearchFilterModel> listener)
	{
		filterListeners.remove(listener);
	}
	
	private void notifyFilterListeners()
	{
		Display.getDefault().syncExec(() -> filterListeners.forEach(listener -> listener.handleValue(this)));
	}
	
	public void addPreferenceListener(ValueListener<SearchFilterModel> listener)
	{
		preferenceListeners.add(listener);
	}
	
	public void removePreferenceListener(ValueListener<SearchFilterModel> listener)
	{
		preferenceListeners.remove(listener);
	}
	
	private void notifyPreferenceListeners()
	{
		Display.getDefault().syncExec(() -> preferenceListeners.forEach(listener -> listener.handleValue(this)));
	}
}
