/*
 * Looks up a JVM startup argument by scanning the runtime bean's input arguments for the first
 * entry that contains the key, then returning the text after "=" wrapped in an Optional. The
 * result is absent when no entry matches, when the matched entry has no "=" or more than one, or
 * when the value after "=" is empty.
 */
package com.lannevan.ui.application.jvm;

import com.google.common.base.Optional;

import java.lang.management.RuntimeMXBean;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class JvmArgumentFinder implements ArgumentSource {
	private static final String SEPARATOR = "=";
	private final RuntimeMXBean runtimeBean;

	JvmArgumentFinder(RuntimeMXBean runtimeBean) {
		this.runtimeBean = runtimeBean;
	}

	@Override
	public Optional<String> findArgument(String key) {
		String line = findArgumentLine(runtimeBean.getInputArguments(), key);

		if (StringUtils.isEmpty(line)) {
			return Optional.absent();
		}

		return Optional.of(line);
	}

	private String findArgumentLine(List<String> lines, String key) {
		Iterator<String> iterator = lines.iterator();
		while (iterator.hasNext()) {
			String line = iterator.next();
			// This is a substring match, so the first entry containing the key anywhere decides
			// the result, even when its value cannot be parsed and a later entry could be.
			if (line.contains(key)) {
				return parseValue(line);
			}
		}
		return null;
	}

	private String parseValue(String line) {
		if (line.contains(SEPARATOR)) {
			String[] parts = line.split(SEPARATOR);
			if (parts != null && parts.length == 2) {
				return parts[1];
			}
		}
		return null;
	}
}
