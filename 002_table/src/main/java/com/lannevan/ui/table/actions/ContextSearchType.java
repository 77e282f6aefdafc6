package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.functor.search.filter.CorrelationFilterModel;
import com.lannevan.ui.images.ImageConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Image;

/**
 * Kinds of context search: each takes one value from every selected entry and searches the entries that contain
 * any of these values.
 */
public enum ContextSearchType {

	ALL_DATA("Same message in all data", () -> ImageConstants.CONTEXT_SEARCH, ResultEntry::getDescription),
	LOGGER("Same logger", () -> ImageConstants.CATEGORY,
			entry -> entry instanceof SplitEntry ? ((SplitEntry) entry).getLoggerCategory() : null),
	LEVEL("Same level", () -> ImageConstants.LOG_LEVEL_ICON,
			entry -> entry.getLogLevel() == null ? null : entry.getLogLevel().getName());

	public static final List<ContextSearchType> ALL_TYPES = Collections.unmodifiableList(Arrays.asList(values()));

	public static int controlFlag;

	private final String label;
	private final Supplier<Image> image;
	private final Function<ResultEntry, String> value;

	ContextSearchType(final String label, final Supplier<Image> image, final Function<ResultEntry, String> value) {
		this.label = label;
		this.image = image;
		this.value = value;
	}

	public static Optional<ContextSearchType> fromString(final String label) {
		return ALL_TYPES.stream().filter(type -> type.label.equals(label)).findFirst();
	}

	public Image getImage() {
		return image.get();
	}

	/** Whether the selection yields at least one value to search for. */
	public boolean isApplicable(final ResultEntry[] entries) {
		return !values(entries).isEmpty();
	}

	/** The filter keeping the entries that contain a value of the selection, if the selection has any. */
	public Optional<CorrelationFilterModel> createFilter(final ResultEntry[] entries) {
		final List<String> values = values(entries);
		if (values.isEmpty()) {
			return Optional.empty();
		}
		final CorrelationFilterModel filter = new CorrelationFilterModel(values);
		filter.setName(label);
		return Optional.of(filter);
	}

	private List<String> values(final ResultEntry[] entries) {
		if (entries == null) {
			return Collections.emptyList();
		}
		return Arrays.stream(entries).filter(Objects::nonNull).map(value).filter(StringUtils::isNotBlank).distinct()
				.collect(Collectors.toList());
	}

	@Override
	public String toString() {
		return label;
	}
}
