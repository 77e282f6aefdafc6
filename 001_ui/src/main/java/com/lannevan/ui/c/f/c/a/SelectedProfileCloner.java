/*
 * Clones each non-null profile selected in a UserProfilesTableViewer by passing it with the given
 * ItemModel to ConfigurationController.updateProfile, then selects the returned profiles in the
 * table. Nothing happens when the selection is empty.
 */
package com.lannevan.ui.c.f.c.a;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.profiles.table.UserProfilesTableViewer;
import com.lannevan.ui.debug.ItemModel;

import java.util.ArrayList;
import java.util.List;

class SelectedProfileCloner implements Runnable {

    final UserProfilesTableViewer tableViewer;
    private final ConfigurationController configurationController;
    private final ItemModel cloneService;

    SelectedProfileCloner(final ItemModel authenticationService, final UserProfilesTableViewer tableViewer) {
        cloneService = authenticationService;
        this.tableViewer = tableViewer;
        configurationController = ApplicationRegistry.<ConfigurationController> getBean(ConfigurationController.class);
    }

    @Override
    public void run() {
        // The selection is read twice: once here to check it, and again when cloning.
        if (hasSelection()) {
            postClonedProfiles(cloneSelectedProfiles());
        }
    }

    private boolean hasSelection() {
        if (tableViewer.getSelectedProfiles()
                       .size() > 0) {
            return true;
        }
        return false;
    }

    private void postClonedProfiles(final List<DataProfile> clonedProfiles) {
        // The new selection is set on the table's display thread via asyncExec, so it takes effect
        // after this call returns.
        tableViewer.getTable2()
                   .getDisplay()
                   .asyncExec(new Runnable() {

                       @Override
                       public void run() {
                           tableViewer.setSelectedProfiles(clonedProfiles);
                       }
                   });
    }

    private List<DataProfile> cloneSelectedProfiles() {
        final List<DataProfile> clonedProfiles = new ArrayList<DataProfile>();
        for (final DataProfile profileModel : tableViewer.getSelectedProfiles()) {
            // Null entries are skipped, so the result can be shorter than the selection.
            if (profileModel != null) {
                clonedProfiles.add(configurationController.updateProfile(cloneService, profileModel));
            }
        }
        return clonedProfiles;
    }
}
