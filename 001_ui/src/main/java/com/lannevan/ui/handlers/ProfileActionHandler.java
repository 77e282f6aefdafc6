/*
 * Opens the profile carried by the triggering action, falling back to opening the sources view
 * when the action is null or carries anything other than a DataProfile.
 */
package com.lannevan.ui.handlers;

import com.google.common.base.Optional;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Opens a Profile.
 *
 */
public class ProfileActionHandler extends SourcesHandler {

	/**
	 * Opens the selected Profile, or the sources when no Profile is selected.
	 */
	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {
		if ((action != null) && (action.getData() instanceof DataProfile)) {
			DataProfile selectedProfile = (DataProfile) action.getData();
			// Passes Optional.absent() as the second argument, so no extra value accompanies the
			// profile.
			openProfile(selectedProfile, Optional.absent());
		} else {
			openSources();
		}

		return OperationResult.success();
	}
}
