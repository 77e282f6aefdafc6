package com.lannevan.ui.c.f.b;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;

/**
 * The ProfileListeners class, helper component to the ProfilesModel encapsulating an instance of Profiles to provide value/list change listener methods.
 */
public class ProfileListeners {
	private final Profiles profiles;

	ProfileListeners(final Profiles profiles) {
		this.profiles = profiles;
	}

	/**
	 * Adds a value change listener for the selection.
	 *
	 * @param valueChangeListener The value change listener to add.
	 */
	public void addSelectionListener(final IValueChangeListener valueChangeListener) {
		this.profiles.selectedProfile.addValueChangeListener(valueChangeListener);
	}

	/**
	 * Removes a value change listener for the selection.
	 *
	 * @param valueChangeListener The value change listener to remove.
	 */
	public void removeSelectionListener(final IValueChangeListener valueChangeListener) {
		this.profiles.selectedProfile.removeValueChangeListener(valueChangeListener);
	}

	/**
	 * Adds a list change listener for the default profiles.
	 *
	 * @param listener The listener to add.
	 */
	public void addDefaultListener(final IListChangeListener listener) {
		this.profiles.userProfiles.addListChangeListener(listener);
	}

	/**
	 * Removes a list change listener for the default profiles.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeDefaultListener(final IListChangeListener listener) {
		this.profiles.userProfiles.removeListChangeListener(listener);
	}

	/**
	 * Adds a list change listener for the available profiles.
	 *
	 * @param listener The listener to add.
	 */
	public void addAvailableListener(final IListChangeListener listener) {
		this.profiles.usedProfiles.addListChangeListener(listener);
	}

	/**
	 * Removes a list change listener for the available profiles.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeAvailableListener(final IListChangeListener listener) {
		this.profiles.usedProfiles.removeListChangeListener(listener);
	}

	/**
	 * Adds a list change listener for the added profiles.
	 *
	 * @param listener The listener to add.
	 */
	public void addAddedListener(final IListChangeListener listener) {
		this.profiles.allProfiles.addListChangeListener(listener);
	}

	/**
	 * Removes a list change listener for the added profiles.
	 *
	 * @param listener The listener to remove.
	 */
	public void removeAddedListener(final IListChangeListener listener) {
		this.profiles.allProfiles.removeListChangeListener(listener);
	}
}
