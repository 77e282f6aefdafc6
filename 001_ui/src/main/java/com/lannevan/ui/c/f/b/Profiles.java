/*
 * Keeps observable lists of data profiles and the current selection for a profile view, with the
 * controller as their source. Reloading reads the controller's profiles into userProfiles sorted
 * by name. It then derives the non-temporary profiles and, through the SystemProfiles tracker, the
 * used profiles, and rebuilds allProfiles from both. Selection changes and disposal each notify
 * ProfilesUsedBySearchOrTailController. Once dispose has run, the lists and selection are
 * unusable, and isDisposed reports that.
 */
package com.lannevan.ui.c.f.b;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.WritableValue;

final class Profiles {

    private final ConfigurationController configController;
    /**
     * The tracker is fed each list passed to updateLists and supplies the profiles copied into
     * usedProfiles.
     */
    private final SystemProfiles profileUsageTracker;

    private IValueChangeListener selectionListener;

    private boolean disposed = false;

    /**
     * All lists are created in the realm from RealmUtil. The package-private fields let code in
     * this package read or bind them directly.
     */
    final IObservableList userProfiles;
    final IObservableList persistentProfiles;
    final IObservableList usedProfiles;
    final IObservableList allProfiles;
    final IObservableValue selectedProfile;

    private static final String NEW_PROFILE_NAME;

    Profiles(ConfigurationController configController) {
        allProfiles = newProfileList();
        userProfiles = newProfileList();
        usedProfiles = newProfileList();
        persistentProfiles = newProfileList();
        // The selection starts as a newly created profile rather than null, so it has a value
        // before selectDefaultProfile runs.
        selectedProfile = new WritableValue(RealmUtil.getRealm(), DataProfile.createNew(NEW_PROFILE_NAME), DataProfile.class);

        // The listener is attached before configController is set. That works because it only
        // calls the singleton controller's notifyListeners.
        registerSelectionListener();

        this.configController = configController;
        profileUsageTracker = new SystemProfiles();
    }

    /**
     * Searches only userProfiles and matches paths by UUID, not by identity. It returns the first
     * profile holding such a path, or null when none does.
     */
    DataProfile findProfileByDataPath(DataPath path) {
        Iterator profileIterator = userProfiles.iterator();
        while (profileIterator.hasNext()) {
            DataProfile profile = (DataProfile) profileIterator.next();
            Iterator pathIterator = profile.getDataPaths().iterator();

            while (pathIterator.hasNext()) {
                if (((DataPath) pathIterator.next()).getUuid().equals(path.getUuid()))
                    return profile;
            }
        }
        return null;
    }

    private void registerSelectionListener() {
        selectionListener = (event) -> {
			ProfilesUsedBySearchOrTailController.getInstance().notifyListeners();
		};
        selectedProfile.addValueChangeListener(selectionListener);
    }

    private WritableList newProfileList() {
        return new WritableList(RealmUtil.getRealm(), new ArrayList(), DataProfile.class);
    }

    /**
     * Re-reads profiles from the controller, whereas rebuildProfileLists reuses the userProfiles
     * already held.
     */
    void reloadProfiles() {
        updateLists(loadUserProfiles());
    }

    private IObservableList loadUserProfiles() {
        // Clearing first means profiles removed from the controller also leave this list.
        userProfiles.clear();
        userProfiles.addAll(loadProfiles());
        return userProfiles;
    }

    void rebuildProfileLists() {
        updateLists(userProfiles);
    }

    /**
     * The persistent list is filtered from contents and the used list is collected before
     * allProfiles is rebuilt from them.
     */
    private void updateLists(IObservableList contents) {
        filterPersistentProfiles(contents);
        combineProfileLists(contents, collectUsedProfiles(contents));
    }

    private void filterPersistentProfiles(IObservableList contents) {
        persistentProfiles.clear();
        Iterator iterator = contents.iterator();

        while (iterator.hasNext()) {
            DataProfile profile = (DataProfile) iterator.next();

            if (!profile.isTemporary())
                persistentProfiles.add(profile);
        }
    }

    private IObservableList collectUsedProfiles(IObservableList profilesContainer) {
        // The tracker is cleared before syncing, so paths from an earlier pass do not carry over,
        // and usedProfiles is replaced wholesale.
        profileUsageTracker.clearPaths();
        profileUsageTracker.syncPaths(profilesContainer);
        usedProfiles.clear();
        usedProfiles.addAll(profileUsageTracker.getAll());
        return usedProfiles;
    }

    /**
     * allProfiles gets the used profiles first and then the contents list, in that order.
     */
    private void combineProfileLists(IObservableList notUsed, IObservableList profilesContainer) {
        allProfiles.clear();
        allProfiles.addAll(profilesContainer);
        allProfiles.addAll(notUsed);
    }

    void selectDefaultProfile() {
        // If userProfiles is empty, usedProfiles must hold an entry, or get(0) throws
        // IndexOutOfBoundsException.
        selectedProfile.setValue((userProfiles.size() > 0) ? userProfiles.get(0) : usedProfiles.get(0));
    }

    void dispose() {
        // Listeners are notified before teardown. The selection listener is removed before the
        // value is disposed, and disposed is set last.
        ProfilesUsedBySearchOrTailController.getInstance().notifyListeners();
        disposeList(allProfiles);
        disposeList(userProfiles);
        disposeList(usedProfiles);
        disposeList(persistentProfiles);
        selectedProfile.removeValueChangeListener(selectionListener);
        selectedProfile.dispose();
        selectedProfile.setValue(null);
        this.disposed = true;
    }

    public boolean isDisposed() {
        return this.disposed;
    }

    private void disposeList(IObservableList listToDispose) {
        listToDispose.dispose();
        listToDispose.clear();
    }

    private List<DataProfile> loadProfiles() {
        // The set is copied into a new list so it can be sorted. "beta" and "Alpha" come out as
        // Alpha, beta.
        Set<DataProfile> profiles = configController.getProfiles();
        List<DataProfile> sortedProfiles = new ArrayList<DataProfile>(profiles);
        Collections.sort(sortedProfiles, new UserProfileComparator());
        return sortedProfiles;
    }

    static {
        // Assigned once at class load, before any constructor uses it for the initial selection.
        NEW_PROFILE_NAME = decode("");
    }

    // XORs each character of an embedded literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Names that differ only in case compare equal. Since Collections.sort is stable, such
     * profiles keep the order in which the set iterated them.
     */
    private final class UserProfileComparator implements Comparator<DataProfile> {
        @Override
        public int compare(DataProfile arg0, DataProfile arg1) {
            return arg0.getName().compareToIgnoreCase(arg1.getName());
        }
    }
}
