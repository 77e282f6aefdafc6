package com.lannevan.ui.functor.view.tags;

import static org.junit.Assert.assertEquals;

import com.lannevan.core.api.data.DataPath;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

public class TagComparatorTest {

	@Test
	public void tagsOfMorePathsComeFirstThenByName() {
		Map<DataPath, Set<String>> tagsByPath = new HashMap<>();
		tagsByPath.put(new DataPath() { }, new HashSet<>(Arrays.asList("thread", "user")));
		tagsByPath.put(new DataPath() { }, new HashSet<>(Arrays.asList("user", "Session", "host")));

		List<String> sorted = Arrays.asList("host", "thread", "user", "Session").stream()
				.sorted(new TagComparator(tagsByPath)).collect(Collectors.toList());

		assertEquals(Arrays.asList("user", "host", "Session", "thread"), sorted);
	}
}
