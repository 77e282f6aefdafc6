package com.lannevan.ui.c.f.b;

import com.google.common.base.Optional;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.model.ModelTemplate;
import com.lannevan.ui.observer.Listener2;
import com.lannevan.ui.status2.StatusController;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.Assert;

/**
 * The ProfilesModel, an Eclipse databinding capable GUI model wrapping an instance of Profiles.
 */
public class ProfilesModel implements DisposableModel, CloneableModel {

	private final Optional<ConfigurationController> configurationController;

	private final Profiles profiles;

	private final ProfileListeners listeners;

	private final ProfileBinder binders;

	/** When true, a call to disposeModel runs the disposal steps. */
	private boolean disposable = true;

	/** Set once disposeModel has been called. */
	private boolean disposed;

	private Listener2<ConfigurationEvent> observer;

	/** Shared flag that the scrambled code reads; it carries no behaviour. */
	public static int flag;

	/** Messages for the empty profile list assertion and the missing profile warning. */
	private static final String[] messages = { decode(""), decode("") };

	/** The default constructor will create an instance, binding to the application ConfigurationController service instance. */
	public ProfilesModel() {
		this(Optional.of(ApplicationRegistry.getBean(ConfigurationController.class)));
	}

	/**
	 * Creates an instance of ProfilesModel.
	 *
	 * @param configurationController An optional ConfigurationController to bind to for populating the available profiles.
	 */
	public ProfilesModel(final Optional<ConfigurationController> configurationController) {
		this.configurationController = configurationController;
		this.profiles = new Profiles(configurationController.orNull());
		this.listeners = new ProfileListeners(this.profiles);
		this.binders = new ProfileBinder(this.profiles);

		this.registerObserver();
	}

	/**
	 * Decodes a string constant (character-wise XOR).
	 *
	 * @param encoded The encoded string.
	 *
	 * @return The decoded, interned string.
	 */
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			final int key;
			switch (index % 5) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 101;
				break;
			default:
				key = 52;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	private void registerObserver() {
		// If we were constructed with a ConfigurationController service instance, attach an observer that listens for and reacts to change events.
		if (this.configurationController.isPresent()) {
			this.observer = new ConfigurationObserver(this, this.profiles);
			this.configurationController.get().addListener(this.observer);

			// Load the profiles from the configuration.
			this.profiles.reloadProfiles();

			// Select the default profile.
			this.profiles.selectDefaultProfile();
		}
	}

	/**
	 * The ProfileListeners instance providing helper methods for registering/de-registering change listeners.
	 *
	 * @return The ProfileListeners instance providing helper methods for registering/de-registering change listeners.
	 */
	public ProfileListeners getListeners() {
		return this.listeners;
	}

	/**
	 * The ProfileBinder instance providing helper methods for databinding the collections.
	 *
	 * @return The ProfileBinder instance providing helper methods for databinding the collections.
	 */
	public ProfileBinder getBinders() {
		return this.binders;
	}

	/**
	 * Sets the active (selected) profile on the model.
	 *
	 * @param selectedProfile The selected profile.
	 */
	public void setSelectedProfile(final DataProfile selectedProfile) {
		this.profiles.selectedProfile.setValue(selectedProfile);
	}

	/**
	 * Returns the selected profile.
	 *
	 * @return The selected profile, or null if the profiles are disposed.
	 */
	public DataProfile getSelectedProfile() {
		if (this.profiles.isDisposed()) {
			return null;
		}

		return (DataProfile) this.profiles.selectedProfile.getValue();
	}

	/**
	 * Gets the profile containing the given path.
	 *
	 * @param dataPath The path to get the profile for.
	 *
	 * @return The found profile for the given path.
	 */
	public DataProfile getProfileForPath(final DataPath dataPath) {
		return this.profiles.findProfileByDataPath(dataPath);
	}

	/**
	 * Returns true if this model has a ConfigurationController instance.
	 *
	 * @return True if this model has a ConfigurationController instance.
	 */
	public boolean hasConfiguration() {
		return this.configurationController.isPresent();
	}

	/**
	 * Returns true if the current selected profile (if any) is contained in the available profiles list.
	 *
	 * @return True if the current selected profile (if any) is contained in the available profiles list.
	 */
	public boolean isSelectedListed() {
		final DataProfile profile = this.getSelectedProfile();
		return this.isAvailable(profile);
	}

	/**
	 * Returns true if there is a selected profile and it is not contained in the available profiles list.
	 *
	 * @return True if there is a selected profile and it is not contained in the available profiles list.
	 */
	public boolean hasUnlistedSelection() {
		return this.getSelectedProfile() != null && !this.isSelectedListed();
	}

	/**
	 * Adds a profile to the model.
	 *
	 * @param profile The profile to add.
	 */
	public void addProfile(final DataProfile profile) {
		this.profiles.allProfiles.add(profile);
	}

	/**
	 * Returns true if the added and the available profile lists differ in size.
	 *
	 * @return True if there are any pending model changes.
	 */
	public boolean hasPendingChanges() {
		return this.profiles.allProfiles.size() != this.profiles.usedProfiles.size();
	}

	/**
	 * Removes a profile from the model.
	 *
	 * @param profile The profile to remove.
	 */
	public void removeProfile(final DataProfile profile) {
		this.profiles.allProfiles.remove(profile);
	}

	/**
	 * Adds a default profile to the model.
	 *
	 * @param profile Adds a profile to the model marking the profile as a user interface default.
	 */
	public void addDefaultProfile(final DataProfile profile) {
		this.profiles.userProfiles.add(profile);
	}

	/**
	 * Returns true if there are no default profiles in the profile model.
	 *
	 * @return True if there are no default profiles in the profile model.
	 */
	public boolean hasNoDefaultProfiles() {
		return this.profiles.userProfiles.isEmpty();
	}

	/**
	 * Returns true if the profile is in the added collection of the model.
	 *
	 * @param profile The profile to check.
	 *
	 * @return True if the profile is in the added collection of the model.
	 */
	public boolean isAdded(final DataProfile profile) {
		return this.profiles.allProfiles.contains(profile);
	}

	/**
	 * Returns true if the profile is in the available collection of the model.
	 *
	 * @param profile The profile to check.
	 *
	 * @return True if the profile is in the available collection of the model.
	 */
	public boolean isAvailable(final DataProfile profile) {
		return this.profiles.usedProfiles.contains(profile);
	}

	/**
	 * Returns true if the profile is a default.
	 *
	 * @param profile The profile to check.
	 *
	 * @return True if the profile is a default.
	 */
	public boolean isDefault(final DataProfile profile) {
		return this.profiles.userProfiles.contains(profile);
	}

	/**
	 * Returns the realm for the model.
	 *
	 * @return The realm for the model.
	 */
	public Realm getRealm() {
		return this.profiles.selectedProfile.getRealm();
	}

	/**
	 * Returns the first profile in the available profiles list.
	 *
	 * @return The first profile in the available profiles list.
	 */
	public DataProfile getFirstProfile() {
		Assert.isTrue(this.profiles.usedProfiles.size() >= 1, messages[0]);

		return (DataProfile) this.profiles.usedProfiles.get(0);
	}

	/**
	 * Gets the full list of default profiles.
	 *
	 * @return The full list of default profiles.
	 */
	public List<DataProfile> getProfileList() {
		final List<DataProfile> result = new ArrayList<DataProfile>();
		for (final Object profile : this.profiles.userProfiles) {
			result.add((DataProfile) profile);
		}

		return result;
	}

	/**
	 * Finds and returns an Optional instance wrapping the Profile instance with the matching name if it exists.
	 *
	 * @param name The name of the profile to find.
	 *
	 * @return An Optional instance wrapping the Profile instance with the matching name if it exists.
	 */
	public Optional<DataProfile> findOptionalByName(final String name) {
		return Optional.fromNullable(this.findProfileByName(name));
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDisposable() {
		return this.disposable;
	}

	/** {@inheritDoc} */
	@Override
	public void setDisposable(final boolean disposable) {
		this.disposable = disposable;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDisposed() {
		return this.disposed;
	}

	/**
	 * Disposes of the model and cleans up any pending resources, makes sure the ConfigurationController is no longer referenced/notified.
	 */
	@Override
	public void disposeModel() {
		// The disposal steps run only once, and only while the model is disposable.
		if (!this.isDisposed() && this.isDisposable()) {
			final ProfilesModelDisposer modelDisposer = new ProfilesModelDisposer();
			modelDisposer.update();
		}

		this.disposed = true;
	}

	/**
	 * Returns a new model bound to the application ConfigurationController, with the same selected profile.
	 *
	 * @return A clone of this instance.
	 */
	@Override
	public ProfilesModel cloneModel() {
		ProfilesModel cloneProfilesModel = new ProfilesModel();
		cloneProfilesModel.setSelectedProfile(this.getSelectedProfile());
		return cloneProfilesModel;
	}

	/**
	 * Finds a profile instance by its UUID.
	 *
	 * @param uuid The UUID of the profile.
	 *
	 * @return The profile instance if found, otherwise null.
	 */
	public DataProfile findProfileByUuid(final String uuid) {
		DataProfile profile = null;

		if (uuid != null) {
			for (final Object object : this.profiles.allProfiles) {
				if (object instanceof DataProfile) {
					final DataProfile localProfile = (DataProfile) object;

					if (localProfile.getUuid().equals(uuid)) {
						profile = localProfile;
						break;
					}
				}
			}
		}

		return profile;
	}

	/**
	 * Finds a profile instance by its name.
	 *
	 * @param name The name of the profile.
	 *
	 * @return The profile instance if found, otherwise null.
	 */
	public DataProfile findProfileByName(final String name) {
		DataProfile profile = null;

		for (final Object object : this.profiles.allProfiles) {
			if (object instanceof DataProfile) {
				final DataProfile localProfile = (DataProfile) object;

				if (localProfile.getName().equalsIgnoreCase(name)) {
					profile = localProfile;
					break;
				}
			}
		}

		return profile;
	}

	/**
	 * Finds a profile instance by its name or provides feedback to the user on the ItemModel if not.
	 *
	 * @param profileName The name of the profile desired.
	 * @param itemModel The ItemModel to receive visual feedback.
	 *
	 * @return The profile instance if found, otherwise null.
	 */
	public DataProfile findProfileOrWarn(final String profileName, final ItemModel itemModel) {
		final DataProfile retProfile = this.findProfileByName(profileName);

		if (retProfile == null) {
			final String errMsg = String.format(messages[1], profileName);
			StatusController.getInstance().recordEventForTab(Severity.WARN, itemModel, errMsg);
		}

		return retProfile;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || obj.getClass() != this.getClass()) {
			return false;
		} else {
			// Compare based on the selected profile.
			final Optional<Boolean> hasProfileDiff = this.compareSelection((ProfilesModel) obj);
			if (hasProfileDiff.isPresent()) {
				return hasProfileDiff.get();
			}
		}

		return true;
	}

	private Optional<Boolean> compareSelection(final ProfilesModel profilesModelToCheck) {
		if (this.getSelectedProfile() != null && profilesModelToCheck.getSelectedProfile() != null) {
			final boolean profileDiff = !this.getSelectedProfile().equals(profilesModelToCheck.getSelectedProfile());
			if (profileDiff) {
				return Optional.of(Boolean.FALSE);
			}
		}

		return Optional.absent(); // Don't have enough information to do a comparison on this metric.
	}

	@Override
	public int hashCode() {
		final DataProfile activeProfile = this.getSelectedProfile();
		return activeProfile == null ? 0 : activeProfile.hashCode();
	}

	private class ProfilesModelDisposer extends ModelTemplate {

		@Override
		protected void onFinish() {
			// When finishing disposing, remove the observer from the controller if needed.
			if (ProfilesModel.this.configurationController.isPresent()) {
				ProfilesModel.this.configurationController.get().removeListener(ProfilesModel.this.observer);
			}
		}

		@Override
		protected void onComplete() {
			// On post complete, dispose the Profiles instance.
			ProfilesModel.this.profiles.dispose();
		}
	}

}
