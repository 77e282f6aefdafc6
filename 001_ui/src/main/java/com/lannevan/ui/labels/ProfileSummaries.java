/*
 * Turns the selection the controller builds from a list of profiles into an optional summary
 * string. It fills a template chosen by how many names and paths were selected. The labels table,
 * filled once in the static block, supplies the argument messages, the placeholder keys, the three
 * templates and the line prefix used by joinLines.
 */
package com.lannevan.ui.labels;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.ui.profiles.ProfileSelectionController;
import com.lannevan.ui.profiles.SelectedProfileNames;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.text.StrSubstitutor;

public final class ProfileSummaries {
	private static final String firstText;
	private static final String secondText;
	private static final String thirdText;
	private static final String[] labels;

	public static Optional<String> summarize(ProfileSelectionController controller, List<DataProfile> profiles) {
		Preconditions.checkArgument(controller != null, labels[8]);
		Preconditions.checkArgument(profiles != null, labels[2]);
		SelectedProfileNames names = controller.buildSelection(profiles);
		// An empty selection yields absent rather than an empty text.
		if (names.isEmpty())
			return Optional.absent();
		String template;
		Map<String, String> values = new HashMap();
		// With one name, its path and name fill template labels[0]. With several names, they are
		// joined one per line. The path is added with template labels[3] only when the selection
		// has a single path; otherwise labels[7] shows just the names.
		if (names.hasSingleName()) {
			values.put(labels[4], (String) names.getPaths().first());
			values.put(labels[6], (String) names.getNames().first());
			template = labels[0];
		} else {
			values.put(labels[5], joinLines(names.getNames()));
			if (names.hasSinglePath()) {
				values.put(labels[1], (String) names.getPaths().first());
				template = labels[3];
			} else {
				template = labels[7];
			}
		}
		// StrSubstitutor replaces each placeholder whose key is in values; placeholders without an
		// entry stay as written.
		StrSubstitutor substitutor = new StrSubstitutor(values);
		return Optional.of(substitutor.replace(template));
	}

	/**
	 * Each name, in sorted order, gets the labels[9] prefix, with newlines only between entries.
	 * Names a and b give prefix+a, newline, prefix+b, with no trailing newline. An empty set gives
	 * an empty string.
	 */
	private static String joinLines(SortedSet<String> names) {
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for (String name : names) {
			if (!first) {
				buffer.append("\n");
			} else
				first = false;
			buffer.append(labels[9]).append(name);
		}
		return buffer.toString();
	}

	static {
		String text = "";

		secondText = text.intern();

		text = "";

		firstText = text.intern();

		text = "";

		thirdText = text.intern();

		// labels is assigned only after all ten entries are set, and indices 0 to 9 are the ones
		// summarize and joinLines read.
		String[] tmp = new String[10];

		text = "";

		tmp[0] = text.intern();

		text = "";

		tmp[1] = text.intern();

		text = "";

		tmp[2] = text.intern();

		text = "";

		tmp[3] = text.intern();

		text = "";

		tmp[4] = text.intern();

		text = "";

		tmp[5] = text.intern();

		text = "";

		tmp[6] = text.intern();

		text = "";

		tmp[7] = text.intern();

		text = "";

		tmp[8] = text.intern();

		text = "";

		tmp[9] = text.intern();

		labels = tmp;
	}
}
