/*
 * Holds one process-wide list of profiles in use by search or tail views, and tells registered
 * listeners after each addition or removal. Mutators and most queries lock the single instance.
 * Matching against data sources compares the logically equivalent comparables of each profile
 * path's source. Tab use is found by scanning the open workbench tabs.
 */
package com.lannevan.ui.profiles;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.DataSource;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the profiles used by search or tail views and notifies listeners when they change.
 */
public class ProfilesUsedBySearchOrTailController {
    /**
     * Duplicates are allowed: add appends, and remove drops only the first equal entry.
     */
    private final List<DataProfile> profiles = new ArrayList<>();
    private final List<IProfilesUsedBySearchOrTailChangeListener> listeners = new ArrayList<>();
    // Read by other classes of this package to choose between alternate branches.
    public static boolean altBranchFlag;

    private ProfilesUsedBySearchOrTailController() {
        // singleton
    }

    public static ProfilesUsedBySearchOrTailController getInstance()
    {
        // The holder class is loaded on the first call, which creates the single instance lazily
        // without extra locking.
        return InstanceHolder.INSTANCE;
    }

    public synchronized void addProfile(DataProfile profile) {
        profiles.add(profile);
        // Listeners run on the caller's thread while this object's lock is held.
        notifyListeners();
    }

    public synchronized void removeProfile(DataProfile profile) {
        profiles.remove(profile);
        notifyListeners();
    }

    public synchronized void addListener(IProfilesUsedBySearchOrTailChangeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(IProfilesUsedBySearchOrTailChangeListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean containsProfile(DataProfile profile) {
        return profiles.contains(profile);
    }

    public synchronized boolean isUsedBySources(List<DataSource> sources) {
        // True when at least one source matches, and an empty list gives false. The stream is
        // counted in full rather than stopped at the first match.
        long count = sources.stream().filter(src -> matchesSource(src)).count();
        return count > 0;
    }

    private boolean matchesSource(DataSource src) {
        for (DataProfile profile : profiles) {
            for (DataPath path : profile.getDataPaths()) {
                // Two different source objects match when their comparables are equal.
                if (path.getDataSource().getLogicallyEquivalentComparable().equals(src.getLogicallyEquivalentComparable())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isCurrentProfileSelected(ProfilesModel profilesModel) {
        DataProfile selectedProfile = profilesModel.getSelectedProfile();
        // Without a selection there is nothing to look up, so the answer is false.
        if (selectedProfile == null) {
            return false;
        }
        return containsProfile(selectedProfile);
    }

    public void notifyListeners() {
        for (IProfilesUsedBySearchOrTailChangeListener listener : listeners) {
            listener.onProfilesChanged();
        }
    }

    public interface IProfilesUsedBySearchOrTailChangeListener {
        void onProfilesChanged();
    }

    public boolean isUsedByTabs(DataProfile profile) {
        for (ItemModel item : WorkbenchUtils.getOpenTabKeys()) {
            // Only search-tab models carry a profile selection to compare; other tabs are skipped.
            if (item instanceof TabItemSearchModel) {
                TabItemSearchModel searchItem = (TabItemSearchModel) item;
                DataProfile selectedProfile = searchItem.getProfiles().getSelectedProfile();
                if (selectedProfile != null) {
                    if (selectedProfile.equals(profile)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static class InstanceHolder {
        private static final ProfilesUsedBySearchOrTailController INSTANCE = new ProfilesUsedBySearchOrTailController();
    }
}
