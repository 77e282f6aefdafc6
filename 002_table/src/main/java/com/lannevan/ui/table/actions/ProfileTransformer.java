package com.lannevan.ui.table.actions;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.result.ResultEntry;

public interface ProfileTransformer {

	/**
	 * Returns an updated profile from the profile and selection.
	 * 
	 * @param profile
	 * @param entries
	 * @return profile
	 */
	public DataProfile transform(DataProfile profile, ResultEntry[] entries);
	
}
