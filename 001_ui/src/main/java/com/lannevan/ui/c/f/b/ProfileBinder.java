package com.lannevan.ui.c.f.b;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.viewers.StructuredViewer;

/**
 * The ProfileBinder class, helper component to the ProfilesModel encapsulating an instance of Profiles to provide data binding helper/utility methods.
 */
public final class ProfileBinder {
	private final Profiles profiles;

	ProfileBinder(final Profiles profiles) {
		this.profiles = profiles;
	}

	/**
	 * Shows all profiles.
	 *
	 * @param viewer The viewer to receive the full list of profiles.
	 */
	public void showAllProfiles(final StructuredViewer viewer) {
		viewer.setInput(this.profiles.persistentProfiles);
	}

	/**
	 * Shows available profiles.
	 *
	 * @param viewer The viewer to receive the list of all available profiles.
	 */
	public void showAvailableProfiles(final StructuredViewer viewer) {
		viewer.setInput(this.profiles.usedProfiles);
	}

	/**
	 * Shows the selected profile.
	 *
	 * @param viewer The viewer to receive the selected profile (if any).
	 */
	public void showSelectedProfile(final StructuredViewer viewer) {
		viewer.setInput(this.profiles.selectedProfile);
	}

	/**
	 * Shows the added (dynamic) profiles.
	 *
	 * @param viewer The viewer to receive the added (dynamic) profiles.
	 */
	public void showAddedProfiles(final StructuredViewer viewer) {
		viewer.setInput(this.profiles.allProfiles);
	}

	/**
	 * Wire-up a value binding (target observable vs selection observable as the model).
	 *
	 * @param bindingCtx The binding context.
	 * @param target The target.
	 */
	public void bindSelectedProfile(final DataBindingContext bindingCtx, final IObservableValue target) {
		bindingCtx.bindValue(target, this.profiles.selectedProfile);
	}
}
