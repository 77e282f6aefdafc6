/*
 * Opens the Data Sources tab on a chosen profile, reusing an existing tab when one is found.
 * openSources builds a ProfilesModel, picks a profile from it and passes the model along so a new
 * tab can use it. openProfile looks for a TabItemSources in the active part of each workbench
 * window; if it finds one it brings that tab forward, otherwise it adds a new tab to the active
 * view. In both cases the profile is selected later through the profiles model's realm.
 */
package com.lannevan.ui.handlers;

import com.google.common.base.Optional;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.application.h.CombinedView;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.c.f.b.TabItemSourcesModel;
import com.lannevan.ui.c.f.c.TabItemSources;
import com.lannevan.ui.comparators.DataProfileComparator;
import com.lannevan.ui.labels.WorkbenchUtils;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for handlers which allow to open Data Sources tab.
 */
public abstract class SourcesHandler extends BaseSearchHandler {

	protected void openSources() {
		ProfilesModel model = new ProfilesModel();
		DataProfile profile = chooseProfile(model);
		openProfile(profile, Optional.of(model));
	}

	private DataProfile chooseProfile(ProfilesModel model) {
		// With default profiles present, the sorted list's first entry wins; otherwise the model's
		// first profile is used.
		if (!model.hasNoDefaultProfiles()) {
			return defaultProfile(model);
		} else {
			return model.getFirstProfile();
		}
	}

	private DataProfile defaultProfile(ProfilesModel model) {
		List<DataProfile> profiles = model.getProfileList();
		// Sorts the list returned by the model with DataProfileComparator and takes index 0, so an
		// empty list throws IndexOutOfBoundsException.
		Collections.sort(profiles, new DataProfileComparator());
		return profiles.get(0);
	}

	/** Opens profile in existing tab or creates new one */
	protected void openProfile(DataProfile profile, Optional<ProfilesModel> profilesModel) {
		ViewTabItemPair pair = findSourcesTab();
		if (pair != null) {
			showInExistingTab(profile, pair);
			// After reusing a tab this returns unless abortFlag is set, in which case a new tab is
			// also opened.
			if (!abortFlag) {
				return;
			}
		}
		openInNewTab(profile, profilesModel);
	}

	private ViewTabItemPair findSourcesTab() {
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// Only the active part of each window is checked, the first matching tab is returned, and
		// null means no window shows one.
		for (IWorkbenchWindow window : windows) {
			IWorkbenchPart activePart = window.getPartService().getActivePart();
			if (activePart instanceof CombinedView) {
				CombinedView view = (CombinedView) activePart;
				for (CTabItem item : view.getTabFolder().getItems()) {
					if (item instanceof TabItemSources) {
						return new ViewTabItemPair(view, (TabItemSources) item);
					}
				}
			}
		}
		return null;
	}

	private void showInExistingTab(DataProfile profile, ViewTabItemPair pair) {
		TabItemSources sources = pair.getTabItem();
		CombinedView view = pair.getView();
		TabItemSourcesModel sourcesModel = (TabItemSourcesModel) sources.getTabKind();
		refreshAsync(sourcesModel.getProfiles(), profile);
		// Restores a minimized shell before focusing the view, so the selected tab becomes
		// visible.
		view.getSite().getShell().setMinimized(false);
		view.setFocus();
		view.getTabFolder().setSelection(sources);
	}

	private void openInNewTab(DataProfile profile, Optional<ProfilesModel> profilesModel) {
		TabItemSourcesModel sourcesModel = createModel(profilesModel);
		refreshAsync(sourcesModel.getProfiles(), profile);
		WorkbenchUtils.getActiveView().getTabFolder().addTab(sourcesModel);
	}

	private TabItemSourcesModel createModel(Optional<ProfilesModel> profilesModel) {
		if (profilesModel.isPresent()) {
			return new TabItemSourcesModel(profilesModel.get());
		} else {
			return new TabItemSourcesModel();
		}
	}

	private void refreshAsync(ProfilesModel model, DataProfile profile) {
		// Runs the selection later on the model's realm instead of on the caller's thread.
		model.getRealm().asyncExec(new Runnable() {

			@Override
			public void run() {
				model.setSelectedProfile(profile);
			}
		});
	}

	@AllArgsConstructor
	@Getter
	class ViewTabItemPair {
		private final CombinedView view;
		private final TabItemSources tabItem;
	}
}
