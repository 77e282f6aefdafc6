package com.lannevan.ui.functor.view.tags;

import com.lannevan.core.api.data.DataPath;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * Orders tags by the number of data paths that carry them, most shared first, then by name.
 */
public class TagComparator implements Comparator<String> {

	private final Map<DataPath, Set<String>> tagsByKey;

	public TagComparator(Map<DataPath, Set<String>> tagsByKey) {
		this.tagsByKey = tagsByKey;
	}

	@Override
	public int compare(String first, String second) {
		int byUse = Long.compare(countPaths(second), countPaths(first));
		return byUse != 0 ? byUse : String.CASE_INSENSITIVE_ORDER.compare(first, second);
	}

	private long countPaths(String tag) {
		return tagsByKey.values().stream().filter(tags -> tags.contains(tag)).count();
	}
}
