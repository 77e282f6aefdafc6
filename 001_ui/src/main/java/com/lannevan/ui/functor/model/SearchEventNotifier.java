/*
 * Holds listener lists for five kinds of search events: booleans, strings, single result entries,
 * maps from data paths to string sets, and lists of entries. Boolean and string events go through
 * the inherited ListenerNotifier helpers, while the other three are delivered inside
 * Display.getDefault().syncExec, which runs the listeners on the SWT UI thread and blocks the
 * caller until they finish.
 */
package com.lannevan.ui.functor.model;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;

public class SearchEventNotifier extends ListenerNotifier
{
	/**
	 * Each event kind has its own list; adding a listener twice makes it run twice per event.
	 */
	private final List<ValueListener<Boolean>> booleanListeners = new ArrayList<>();
	private final List<ValueListener<String>> stringListeners = new ArrayList<>();
	private final List<ValueListener<ResultEntry>> entryListeners = new ArrayList<>();
	private final List<ValueListener<Map<DataPath, Set<String>>>> mapListeners = new ArrayList<>();
	private final List<ValueListener<List<ResultEntry>>> listListeners = new ArrayList<>();
	
	public void addBooleanListener(ValueListener<Boolean> listener)
	{
		booleanListeners.add(listener);
	}
	
	public void removeBooleanListener(ValueListener<Boolean> listener)
	{
		booleanListeners.remove(listener);
	}
	
	protected void notifyBoolean(Boolean newTabValue)
	{
		notifyBooleans(booleanListeners, newTabValue);
	}

	public void addStringListener(ValueListener<String> listener)
	{
		stringListeners.add(listener);
	}
	
	public void removeStringListener(ValueListener<String> listener)
	{
		stringListeners.remove(listener);
	}
	
	protected void notifyString(String value)
	{
		notifyStrings(stringListeners, value);
	}

	public void addEntryListener(ValueListener<ResultEntry> listener)
	{
		entryListeners.add(listener);
	}
	
	public void removeEntryListener(ValueListener<ResultEntry> listener)
	{
		entryListeners.remove(listener);
	}

	protected void notifyEntry(ResultEntry entry)
	{
		// syncExec blocks the calling thread until every entry listener has run; when called from
		// the UI thread itself, the runnable is executed directly.
		Display.getDefault().syncExec(() -> entryListeners.forEach(listener -> listener.handleValue(entry)));
	}
	
	public void addMapListener(ValueListener<Map<DataPath, Set<String>>> listener)
	{
		mapListeners.add(listener);
	}
	
	public void removeMapListener(ValueListener<Map<DataPath, Set<String>>> listener)
	{
		mapListeners.remove(listener);
	}
	
	protected void notifyMap(Map<DataPath, Set<String>> map)
	{
		// The same map instance is passed to every listener, so a change one listener makes is
		// seen by those after it.
		Display.getDefault().syncExec(() -> mapListeners.forEach(listener -> listener.handleValue(map)));
	}
	
	public void addListListener(ValueListener<List<ResultEntry>> listener)
	{
		listListeners.add(listener);
	}
	
	public void removeListListener(ValueListener<List<ResultEntry>> listener)
	{
		listListeners.remove(listener);
	}
	
	protected void notifyList(List<ResultEntry> list)
	{
		Display.getDefault().syncExec(() -> listListeners.forEach(listener -> listener.handleValue(list)));
	}
}
