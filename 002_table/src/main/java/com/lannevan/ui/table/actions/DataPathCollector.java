/*
 * Builds a new temporary profile from result rows. Each row's cache entry is checked against a map
 * of cache keys already seen per data origin, and only the first entry for each origin and key
 * pair adds its data path. The name is derived from the collected paths, so it is set only after
 * every path is added. The source profile is not read.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.profile.DataOrigin;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.profile.naming.ProfileNamer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Creates a temporary profile holding the distinct data paths of the given
 * results.
 */
public class DataPathCollector implements ProfileTransformer {

	@Override
	public DataProfile transform(DataProfile sourceProfile, ResultEntry[] results) {
		DataProfile targetProfile = DataProfile.createNew("");
		targetProfile.setTemporary(true);
		addDataPaths(targetProfile, results);
		String profileName = ProfileNamer.createName(targetProfile.getDataPaths());
		targetProfile.setName(profileName);
		return targetProfile;
	}

	private void addDataPaths(DataProfile targetProfile, ResultEntry[] selection) {
		// The map lives for one call, so duplicates are detected only within this selection.
		Map<DataOrigin, Set<String>> entryMap = new HashMap<>();
		for (ResultEntry rowEntry : selection) {
			CacheEntry cacheEntry = rowEntry.getCacheEntry();
			if (isDuplicate(entryMap, cacheEntry)) {
				continue;
			}
			DataPath dataPath = cacheEntry.getDataPath();
			targetProfile.addDataPath(dataPath);
		}
	}

	/**
	 * Records the origin and key as seen and reports whether they had been seen before; for
	 * example, two rows with origin A and key k give false then true, while key k under origin B
	 * gives false again.
	 */
	private boolean isDuplicate(Map<DataOrigin, Set<String>> entryMap, CacheEntry cacheEntry) {
		boolean duplicate = false;
		DataOrigin dataOrigin = cacheEntry.getOrigin();
		String cacheKey = cacheEntry.getKey();
		Set<String> cacheKeys = entryMap.get(dataOrigin);
		if (cacheKeys == null) {
			cacheKeys = new HashSet<>();
			cacheKeys.add(cacheKey);
			entryMap.put(dataOrigin, cacheKeys);
		} else if (cacheKeys.contains(cacheKey)) {
			duplicate = true;
		} else {
			cacheKeys.add(cacheKey);
		}
		return duplicate;
	}

}
