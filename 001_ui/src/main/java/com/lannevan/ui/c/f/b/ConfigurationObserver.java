/*
 * Reacts to configuration events by bringing the owner's profile lists and selection up to date.
 * onEvent hands the work to the realm of owner.userProfiles. The queued task first checks that
 * owner.selectedProfile is still live and reads the selected profile from the model. It then
 * applies profile additions, updates or deletions, or reloads all profiles for empty and
 * data-source events. Afterwards it selects the remembered profile again, falling back to the
 * first entry of owner.allProfiles. Profiles listed in owner.usedProfiles are left out of
 * additions, updates and deletions.
 */
package com.lannevan.ui.c.f.b;

import com.google.common.base.Optional;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.config.event.ConfigurationEvent;
import com.lannevan.ui.config.event.DataProfilesEvent;
import com.lannevan.ui.config.event.DataSourcesEvent;
import com.lannevan.ui.config.event.EmptyEvent;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.observer.Listener2;

import org.eclipse.core.databinding.observable.IObservable;

final class ConfigurationObserver implements Listener2<ConfigurationEvent> {

    final Profiles owner;
    final ProfilesModel model;

    ConfigurationObserver(ProfilesModel model, Profiles owner2) {
        super();
        this.model = model;
        owner = owner2;
    }

    @Override
    public void onEvent(final ConfigurationEvent event) {
        // asyncExec queues the task on the realm's thread and returns at once, so onEvent itself
        // does not touch the observable lists from the caller's thread.
        owner.userProfiles.getRealm().asyncExec(new Runnable() {

            @Override
            public void run() {
                // Nothing happens when WorkbenchUtils reports the selected-profile observable as
                // no longer live.
                if (WorkbenchUtils.isLiveObservable((IObservable) owner.selectedProfile)) {
                    // Read before the lists change, so the same profile can be selected again
                    // after the update or reload has replaced list contents.
                    final DataProfile current = model.getSelectedProfile();

                    if (event instanceof DataProfilesEvent) {
                        DataProfilesEvent profilesEvent = (DataProfilesEvent) event;
                        handleEvent(profilesEvent);
                        selectProfileOrNull(current);
                        // While ProfilesModel.flag is 0, a profile event stops here; otherwise the
                        // reload check below is also made.
                        if (ProfilesModel.flag == 0) {
                            return;
                        }
                    }

                    if (event instanceof EmptyEvent || event instanceof DataSourcesEvent) {
                        owner.reloadProfiles();
                        selectProfileOrNull(current);
                    }
                }
            }

            // A null selection becomes absent, which sends selectProfile straight to its fallback
            // of the first profile.
            private void selectProfileOrNull(DataProfile profile) {
                selectProfile(profile == null ? Optional.<DataProfile> absent() : Optional.of(profile));
            }

        });
    }

    private void handleEvent(DataProfilesEvent event) {
        if (event.getEventType() == ConfigurationEvent.EventType.ADD_UPDATE) {
            addOrUpdateProfiles(event.getValues());
            if (ProfilesModel.flag == 0) {
                return;
            }
        }
        if (event.getEventType() == ConfigurationEvent.EventType.DELETE) {
            deleteProfiles(event.getValues());
        }
    }

    /**
     * Removing and then adding an equal profile swaps in the event's instance and moves it to the
     * end of userProfiles. Profiles that are auxiliary or listed in usedProfiles are skipped, and
     * the derived lists are rebuilt once after the loop.
     */
    private void addOrUpdateProfiles(DataProfile[] items) {
        for (DataProfile profile : items) {
            if (isUserProfile(profile)) {
                owner.userProfiles.remove(profile);
                owner.userProfiles.add(profile);
            }
        }

        owner.rebuildProfileLists();
    }

    private boolean isUserProfile(DataProfile profile) {
        return !profile.isAusxiliary() && isMissing(profile);
    }

    /**
     * A profile still listed in usedProfiles stays in both userProfiles and allProfiles, so a
     * delete event cannot drop it here.
     */
    private void deleteProfiles(DataProfile[] items) {
        for (DataProfile profile : items) {
            if (isMissing(profile)) {
                owner.userProfiles.remove(profile);
                owner.allProfiles.remove(profile);
            }
        }

        owner.rebuildProfileLists();
    }

    /**
     * Comparison is by equals through indexOf; -1 means the profile is not in usedProfiles.
     */
    private boolean isMissing(DataProfile profile) {
        return owner.usedProfiles.indexOf(profile) == -1;
    }

    /**
     * Tries three cases in order. A profile already in allProfiles is selected through the list's
     * own equal element. A temporary profile is added to allProfiles if needed and selected as
     * given. Anything else, including absent, selects element 0, so allProfiles must not be empty
     * then. When flags is nonzero the later cases also run, so the last value set is element 0.
     */
    private void selectProfile(Optional<DataProfile> profile) {
        int flags = ProfilesModel.flag;

        if (isKnownSelection(profile)) {
            int index = owner.allProfiles.indexOf(profile.get());
            owner.selectedProfile.setValue(owner.allProfiles.get(index));
            if (flags == 0) {
                return;
            }
        }

        if (isTemporarySelection(profile)) {
            addIfAbsent(profile.get());
            owner.selectedProfile.setValue(profile.get());
            if (flags == 0) {
                return;
            }
        }

        owner.selectedProfile.setValue(owner.allProfiles.get(0));
    }

    private boolean isTemporarySelection(Optional<DataProfile> profile) {
        return profile.isPresent() && profile.get().isTemporary();
    }

    private boolean isKnownSelection(Optional<DataProfile> profile) {
        return profile.isPresent() && owner.allProfiles.contains(profile.get());
    }

    private void addIfAbsent(DataProfile profile) {
        if (!owner.allProfiles.contains(profile)) {
            owner.allProfiles.add(profile);
        }
    }
}
