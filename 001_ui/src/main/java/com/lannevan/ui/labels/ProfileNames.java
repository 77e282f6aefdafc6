package com.lannevan.ui.labels;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Names of new profiles: unique names for user profiles, names made of the file names for
 * profiles built from selected paths.
 */
public final class ProfileNames {

	private static final String NEW_PROFILE = "Profile";

	private static final int MAX_LENGTH = 60;

	private ProfileNames() {
	}

	/** A name that no profile of the configuration has yet. */
	public static String nextName() {
		return uniqueName(ApplicationRegistry.getBean(ConfigurationController.class).getProfiles());
	}

	public static String newProfileName() {
		return nextName();
	}

	/** "Profile 1", "Profile 2"...: the first one that none of the profiles is named. */
	public static String uniqueName(final Collection<DataProfile> profiles) {
		final Set<String> names = new java.util.HashSet<>();
		for (final DataProfile profile : profiles) {
			names.add(StringUtils.lowerCase(profile.getName()));
		}
		int index = 1;
		while (names.contains((NEW_PROFILE + ' ' + index).toLowerCase())) {
			index++;
		}
		return NEW_PROFILE + ' ' + index;
	}

	public static String generateName(final Set<DataProfile> profiles) {
		return uniqueName(profiles);
	}

	/** The file names of the paths, joined and shortened. */
	public static String fromPaths(final List<DataPath> paths) {
		final Set<String> names = new LinkedHashSet<>();
		if (paths != null) {
			for (final DataPath path : paths) {
				names.add(path instanceof FileSystemPath ? ((FileSystemPath) path).getFileName() : path.getPath());
			}
		}
		return StringUtils.abbreviate(StringUtils.join(names, ", "), MAX_LENGTH);
	}

	public static String forDataPaths(final List<DataPath> paths) {
		return fromPaths(paths);
	}

	public static String buildName(final List<DataPath> paths) {
		return fromPaths(paths);
	}

	public static String createName(final List<DataPath> paths) {
		return fromPaths(paths);
	}

	public static String generateName(final List<DataPath> paths) {
		return fromPaths(paths);
	}

	/** The name of a copy: the name followed by the suffix. */
	public static String deriveName(final String name, final String suffix) {
		return StringUtils.isEmpty(suffix) ? name : name + ' ' + suffix;
	}
}
