/*
 * Keeps separate listener lists for nine boolean state flags and one action event that carries no
 * value, each with public add and remove methods and a protected notify method that hands the list
 * to the inherited ListenerNotifier helpers. Subclasses decide when a flag changes and fire the
 * matching notify; other classes only register. The lists are plain ArrayLists with no
 * synchronisation of their own.
 */
package com.lannevan.ui.functor.model;

import java.util.ArrayList;
import java.util.List;

import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;
import com.lannevan.ui.listeners.VoidListener;

public class FlagListeners extends ListenerNotifier
{
	/**
	 * Each boolean flag has its own list, so a listener added here hears only selection changes
	 * and nothing from the other flags.
	 */
	private final List<ValueListener<Boolean>> selectionListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> visibilityListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> expansionListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> focusListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> dirtyListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> loadingListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> validityListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> enabledListeners = new ArrayList<>();
	private final List<ValueListener<Boolean>> readOnlyListeners = new ArrayList<>();
	/**
	 * Action listeners take no value; notifyActions passes this list to notifyVoid instead of
	 * notifyBooleans.
	 */
	private final List<VoidListener> actionListeners = new ArrayList<>();
	
	/**
	 * ArrayList.add keeps duplicates, so adding the same listener twice makes it appear twice in
	 * the list.
	 */
	public void addSelectionListener(ValueListener<Boolean> listener)
	{
		selectionListeners.add(listener);
	}
	
	/**
	 * remove drops only the first equal element, so a listener added twice needs two removals;
	 * removing one that was never added does nothing.
	 */
	public void removeSelectionListener(ValueListener<Boolean> listener)
	{
		selectionListeners.remove(listener);
	}
	
	/**
	 * Passes the whole selection list and the new value to the inherited helper; the value is a
	 * boxed Boolean, so null can be passed through.
	 */
	protected void notifySelection(Boolean isSelected)
	{
		notifyBooleans(selectionListeners, isSelected);
	}
	
	public void addVisibilityListener(ValueListener<Boolean> listener)
	{
		visibilityListeners.add(listener);
	}
	
	public void removeVisibilityListener(ValueListener<Boolean> listener)
	{
		visibilityListeners.remove(listener);
	}
	
	protected void notifyVisibility(Boolean isVisible)
	{
		notifyBooleans(visibilityListeners, isVisible);
	}
	
	public void addActionListener(VoidListener listener)
	{
		actionListeners.add(listener);
	}
	
	public void removeActionListener(VoidListener listener)
	{
		actionListeners.remove(listener);
	}
	
	protected void notifyActions()
	{
		notifyVoid(actionListeners);
	}
	
	public void addExpansionListener(ValueListener<Boolean> listener)
	{
		expansionListeners.add(listener);
	}
	
	public void removeExpansionListener(ValueListener<Boolean> listener)
	{
		expansionListeners.remove(listener);
	}
	
	protected void notifyExpansion(Boolean isExpanded)
	{
		notifyBooleans(expansionListeners, isExpanded);
	}
	
	public void addFocusListener(ValueListener<Boolean> listener)
	{
		focusListeners.add(listener);
	}
	
	public void removeFocusListener(ValueListener<Boolean> listener)
	{
		focusListeners.remove(listener);
	}
	
	protected void notifyFocus(Boolean focused)
	{
		notifyBooleans(focusListeners, focused);
	}
	
	/**
	 * Dirty, loading, validity, enabled and read-only follow the same add, remove and notify
	 * pattern as selection, each on its own list.
	 */
	public void addDirtyListener(ValueListener<Boolean> listener)
	{
		dirtyListeners.add(listener);
	}
		
	public void removeDirtyListener(ValueListener<Boolean> listener)
	{
		dirtyListeners.remove(listener);
	}
	
	protected void notifyDirty(Boolean isDirty)
	{
		notifyBooleans(dirtyListeners, isDirty);
	}
	
	public void addLoadingListener(ValueListener<Boolean> listener)
	{
		loadingListeners.add(listener);
	}
	
	public void removeLoadingListener(ValueListener<Boolean> listener)
	{
		loadingListeners.remove(listener);
	}
	
	protected void notifyLoading(Boolean isLoading)
	{
		notifyBooleans(loadingListeners, isLoading);
	}
	
	public void addValidityListener(ValueListener<Boolean> listener)
	{
		validityListeners.add(listener);
	}
	
	public void removeValidityListener(ValueListener<Boolean> listener)
	{
		validityListeners.remove(listener);
	}
	
	protected void notifyValidity(Boolean isValid)
	{
		notifyBooleans(validityListeners, isValid);
	}
	
	public void addEnabledListener(ValueListener<Boolean> listener)
	{
		enabledListeners.add(listener);
	}
	
	public void removeEnabledListener(ValueListener<Boolean> listener)
	{
		enabledListeners.remove(listener);
	}
	
	protected void notifyEnabled(Boolean isEnabled)
	{
		notifyBooleans(enabledListeners, isEnabled);
	}
	
	public void addReadOnlyListener(ValueListener<Boolean> listener)
	{
		readOnlyListeners.add(listener);
	}
	
	public void removeReadOnlyListener(ValueListener<Boolean> listener)
	{
		readOnlyListeners.remove(listener);
	}
	
	/**
	 * The notify methods are protected, so only subclasses and classes in this package can fire
	 * these events.
	 */
	protected void notifyReadOnly(Boolean isReadOnly)
	{
		notifyBooleans(readOnlyListeners, isReadOnly);
	}
}
