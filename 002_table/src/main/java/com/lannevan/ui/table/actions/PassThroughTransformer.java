/*
 * Identity transformer that returns the given profile and ignores the results, unlike
 * DataPathCollector, which builds a new profile.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.result.ResultEntry;

public class PassThroughTransformer implements ProfileTransformer {

	/**
	 * Passes through the profile unaffected.
	 */
	@Override
	public DataProfile transform(DataProfile profile, ResultEntry[] results) {
		return profile;
	}

}
