/*
 * Declares a controller over data profiles keyed by name: adding, removing, listing and testing
 * them, turning a list of profiles into a SelectedProfileNames, clearing the selection,
 * registering selection listeners, refreshing and recording named paths.
 */
package com.lannevan.ui.profiles;

import com.lannevan.core.api.data.DataProfile;

import java.util.List;

public interface ProfileSelectionController {

    void addProfileByName(String name, DataProfile dataProfile);

    void removeProfileByName(String name);

    List<DataProfile> getProfiles();

    boolean containsProfile(DataProfile dataProfile);

    SelectedProfileNames buildSelection(List<DataProfile> result);

    void clearSelection();

    void addSelectionListener(ProfilesSelectedBySearchOrTailControllerImpl.ProfilesSelectedBySearchOrTailListener listener);

    void removeSelectionListener(ProfilesSelectedBySearchOrTailControllerImpl.ProfilesSelectedBySearchOrTailListener listener);

    void refresh();

    void addNamedPath(String name, String path);
}
