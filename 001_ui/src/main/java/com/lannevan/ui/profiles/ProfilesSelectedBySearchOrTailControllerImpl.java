/*
 * Singleton mapping tab names to the profile each tab selected. The map changes only under the
 * instance lock. refresh() notifies the listeners outside that lock, from a copy-on-write list, so
 * a listener may call the synchronized getters or change the listener list while it is being
 * notified. Each mutator calls refresh() afterwards, except addNamedPath when the old name is
 * unknown.
 */
package com.lannevan.ui.profiles;

import com.lannevan.core.api.data.DataProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the profile each search or tail tab has selected, by tab name, and tells listeners when the selection changes.
 */
public final class ProfilesSelectedBySearchOrTailControllerImpl implements ProfileSelectionController {

    private static final ProfilesSelectedBySearchOrTailControllerImpl INSTANCE = new ProfilesSelectedBySearchOrTailControllerImpl();

    /**
     * Keeps insertion order. Putting an existing name replaces its profile without moving the
     * entry, and several names may map to the same profile.
     */
    private final Map<String, DataProfile> profilesByName = new LinkedHashMap<>();

    private final List<ProfilesSelectedBySearchOrTailListener> listeners = new CopyOnWriteArrayList<>();

    private ProfilesSelectedBySearchOrTailControllerImpl() {
    }

    public static ProfilesSelectedBySearchOrTailControllerImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void addProfileByName(String name, DataProfile dataProfile) {
        synchronized (this) {
            profilesByName.put(name, dataProfile);
        }
        // Listeners are told after the lock is released.
        refresh();
    }

    @Override
    public void removeProfileByName(String name) {
        synchronized (this) {
            profilesByName.remove(name);
        }
        refresh();
    }

    @Override
    public synchronized List<DataProfile> getProfiles() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(profilesByName.values());
    }

    @Override
    public synchronized boolean containsProfile(DataProfile dataProfile) {
        return profilesByName.containsValue(dataProfile);
    }

    /** The names of the given profiles that tabs have selected, with the names of those tabs. */
    @Override
    public synchronized SelectedProfileNames buildSelection(List<DataProfile> result) {
        SelectedProfileNames names = new SelectedProfileNames();
        for (Map.Entry<String, DataProfile> entry : profilesByName.entrySet()) {
            // Matching uses the list's contains, so a profile selected by two tabs adds two names.
            if (result.contains(entry.getValue())) {
                names.add(entry.getValue().getName(), entry.getKey());
            }
        }
        return names;
    }

    @Override
    public void clearSelection() {
        synchronized (this) {
            profilesByName.clear();
        }
        refresh();
    }

    @Override
    public void addSelectionListener(ProfilesSelectedBySearchOrTailListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeSelectionListener(ProfilesSelectedBySearchOrTailListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void refresh() {
        for (ProfilesSelectedBySearchOrTailListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    /** A tab was renamed: its selected profile moves to the new name. */
    @Override
    public void addNamedPath(String name, String path) {
        synchronized (this) {
            // Renaming moves the entry to the end of the order. For example, "Search 1" becomes
            // "Search 2" and is then listed last.
            DataProfile profile = profilesByName.remove(name);
            if (profile == null) {
                // An unknown name changes nothing and notifies no one.
                return;
            }
            // If the new name already has a profile, that profile is replaced.
            profilesByName.put(path, profile);
        }
        refresh();
    }

    /** Told when the profiles selected by the tabs change. */
    public interface ProfilesSelectedBySearchOrTailListener {
        void onSelectionChanged();
    }
}
