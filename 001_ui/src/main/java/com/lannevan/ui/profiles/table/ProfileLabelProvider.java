/*
 * Supplies the icon and text for each profile row. Column 0 shows the profile name, with an
 * in-progress suffix added or removed according to DataProfile.isInProgress. Its icon has a base
 * that depends on user or system mode, plus an overlay for profiles the usage controller reports
 * as used by search or by tabs. Column 1 shows the data path count. The four overlay images are
 * built once in the constructor and released in dispose.
 */
package com.lannevan.ui.profiles.table;

import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.profiles.ProfilesUsedBySearchOrTailController;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ProfileLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	public static final String DEFAULT_TEXT = decode("");
	
	/**
	 * Index 0 is the suffix that gets appended, index 1 the ending checked before appending, and
	 * index 2 the ending checked before removal.
	 */
	private static final String[] labelSuffixes = { decode(""), decode(""), decode("") };
	
	private final Image enabledSearchIcon;
	
	private final Image enabledTailIcon;
	
	private final Image disabledSearchIcon;
	
	private final Image disabledTailIcon;
	
	/**
	 * Selects the user-profile base images when true and the system-profile ones when false.
	 */
	private final boolean userProfilesMode;
	
	public ProfileLabelProvider(boolean userProfilesMode) {
		this.userProfilesMode = userProfilesMode;
		
		this.enabledTailIcon = createOverlayIcon(ImageConstants.USER_PROFILE, ImageConstants.TAIL_OVERLAY);
		this.enabledSearchIcon = createOverlayIcon(ImageConstants.USER_PROFILE, ImageConstants.SEARCH_OVERLAY);
		this.disabledTailIcon = createOverlayIcon(ImageConstants.SYSTEM_PROFILE, ImageConstants.TAIL_OVERLAY);
		this.disabledSearchIcon = createOverlayIcon(ImageConstants.SYSTEM_PROFILE, ImageConstants.SEARCH_OVERLAY);
	}

	/** Decodes a string stored XOR-encoded with a five-character key. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// The key for each character is picked by its position modulo 5, so index 7 uses the case
		// 2 key. XOR is its own inverse, and intern returns the shared pooled instance.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 65; break;
				case 1: key = 28; break;
				case 2: key = 1; break;
				case 3: key = 96; break;
				default: key = 7; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private Image createOverlayIcon(Image baseIcon, Image icon) {
		// createImage allocates a new image that this provider owns and must dispose.
		return new DecorationOverlayIcon(baseIcon, ImageDescriptor.createFromImage(icon), IDecoration.BOTTOM_LEFT).createImage();
	}

	public Image getColumnImage(Object element, int columnIndex) {
		switch (columnIndex) {
			case ProfileColumns.COLUMN_0: {
				if (element instanceof DataProfile) {
					DataProfile dataProfile = (DataProfile)element;
					// Use by search takes precedence over use by tabs when a profile is both.
					if (ProfilesUsedBySearchOrTailController.getInstance().containsProfile(dataProfile)) {
						return userProfilesMode ? enabledSearchIcon : disabledSearchIcon;
					} else if (ProfilesUsedBySearchOrTailController.getInstance().isUsedByTabs(dataProfile)) {
						return userProfilesMode ? enabledTailIcon : disabledTailIcon;	
					}
				}
				
				// Non-profile elements and profiles that are not in use get the plain base image.
				return userProfilesMode ? ImageConstants.USER_PROFILE : ImageConstants.SYSTEM_PROFILE;
			}

			case ProfileColumns.COLUMN_1:
				break;
		}
		
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Non-profile elements, and columns other than 0 and 1, get an empty string.
		String text = "";
		
		if (element instanceof DataProfile) {
			DataProfile profile = (DataProfile) element;

			switch (columnIndex) {
			case ProfileColumns.COLUMN_0:
				text = getProfileText(profile);
				break;
			case ProfileColumns.COLUMN_1:
				text = profile.getDataPathCountAsString();
				break;
			}
		}
		
		return text;
	}
	
	private String getProfileText(DataProfile dataProfile) {
		String profileName = dataProfile.getName();
		
		if (dataProfile.isInProgress()) {
			return addInProgressSuffix(profileName);
		} else {
			return removeInProgressSuffix(profileName);
		}
	}
	
	private String addInProgressSuffix(String profileName) {
		String suffixedProfileName = profileName;
		
		if (!suffixedProfileName.endsWith(labelSuffixes[1])) {
			suffixedProfileName = suffixedProfileName + labelSuffixes[0];
		}
		
		return suffixedProfileName;
	}
	
	private String removeInProgressSuffix(String profileName) {
		String nonSuffixedProfileName = profileName;
		
		if (profileName.endsWith(labelSuffixes[2])) {
			int start = 0;
			// Only the last character is dropped before trimming.
			int end = profileName.length() - 1;
			
			nonSuffixedProfileName = profileName.substring(start, end).trim();
		}
		
		return nonSuffixedProfileName;
	}
	
	@Override
	public void dispose() {
		// Only the four overlay images built here are disposed; the shared ImageConstants images
		// are left alone.
		disabledTailIcon.dispose();
		disabledSearchIcon.dispose();
		enabledTailIcon.dispose();
		enabledSearchIcon.dispose();
	}

}
