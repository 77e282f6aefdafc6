package com.lannevan.ui.datasource.profile.order;

import com.lannevan.core.api.data.DataProfile;

/**
 * Rank of a profile in profile lists: system profiles first, then the user's profiles, temporary ones last.
 */
public final class ProfileOrder {

	private ProfileOrder() {
	}

	public static Integer getOrder(final DataProfile profile) {
		if (profile.isSystem()) {
			return 0;
		}
		return profile.isTemporary() ? 2 : 1;
	}
}
