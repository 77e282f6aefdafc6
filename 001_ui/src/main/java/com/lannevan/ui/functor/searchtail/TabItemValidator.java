/*
 * Checks whether a search tab can run: the selected profile must have at least one enabled data
 * path and the grouping filter must be valid. Both models can be swapped through setters, and the
 * check reads whichever ones are current when it is called.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;

public class TabItemValidator {

  private ProfilesModel      profilesModel;
  private GroupingFilterModel filterModel;

  public TabItemValidator(final ProfilesModel profilesModel, final GroupingFilterModel filterModel) {
    this.profilesModel = profilesModel;
    this.filterModel = filterModel;
  }

  public boolean isUsable() {
    // Short-circuits, so the filter is not consulted when no enabled path exists.
    if (hasEnabledDataPath() && filterModel.isValid()) {
      return true;
    }
    return false;
  }

  private boolean hasEnabledDataPath() {
    final DataProfile selectedProfile = profilesModel.getSelectedProfile();
    // A missing selection counts as not usable.
    if ((selectedProfile != null) && (selectedProfile.getEnabledDataPathCount() > 0)) {
      return true;
    }
    return false;
  }

  public void setProfilesModel(final ProfilesModel profilesModel) {
    this.profilesModel = profilesModel;
  }

  public void setFilterModel(final GroupingFilterModel filterModel) {
    this.filterModel = filterModel;
  }

}
