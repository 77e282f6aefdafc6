/*
 * Enumerates the text match kinds a filter can use and maps each one to a core text filter. The
 * display strings are the constant names, which fromString turns back into kinds. createTextFilter
 * builds the core filter from a pattern, the regex flag and a case-sensitivity flag.
 * createFilterModel and accept connect each kind to a TextFilterModel and to the visitTextType
 * callback.
 */
package com.lannevan.ui.functor.filter;

import com.lannevan.core.api.filter.text.TextFilter;
import com.lannevan.core.api.filter.text.regex.MatchesFilter;
import com.lannevan.core.api.filter.text.regex.NotMatchesFilter;
import com.lannevan.core.api.filter.text.simple.BeginsWithFilter;
import com.lannevan.core.api.filter.text.simple.ContainsFilter;
import com.lannevan.core.api.filter.text.simple.EndsWithFilter;
import com.lannevan.core.api.filter.text.simple.NotContainsFilter;

import java.util.Arrays;
import java.util.Optional;

public enum TextFilterType implements FilterKind {

	CONTAINS, NOT_CONTAINS, STARTS_WITH, ENDS_WITH;

	/**
	 * Built once when the class loads, in declaration order: CONTAINS, NOT_CONTAINS, STARTS_WITH,
	 * ENDS_WITH.
	 */
	public static final String[] ALL_TYPE_STRINGS = Arrays.stream(values()).map(TextFilterType::getValue)
			.toArray(String[]::new);

	public String getValue() {
		return name();
	}

	// a regular expression only changes the (not) contains kinds into (not) matches
	public String getValue(boolean regex) {
		if (regex && this == CONTAINS) {
			return "MATCHES";
		}
		if (regex && this == NOT_CONTAINS) {
			return "NOT_MATCHES";
		}
		return getValue();
	}

	/**
	 * Matches exact constant names only, so it reverses toString; a null or unknown name, or a
	 * regex name such as MATCHES, gives an empty Optional.
	 */
	public static Optional<TextFilterType> fromString(String value) {
		return Arrays.stream(values()).filter(t -> t.getValue().equals(value)).findFirst();
	}

	public TextFilter createTextFilter(String pattern, boolean regex, boolean caseSensitive) {
		switch (this) {
		case NOT_CONTAINS:
			return regex ? new NotMatchesFilter(pattern, caseSensitive) : new NotContainsFilter(pattern, caseSensitive);
		// STARTS_WITH and ENDS_WITH ignore the regex flag and build plain prefix or suffix
		// filters.
		case STARTS_WITH:
			return new BeginsWithFilter(pattern, caseSensitive);
		case ENDS_WITH:
			return new EndsWithFilter(pattern, caseSensitive);
		// Only CONTAINS reaches the default branch, where the regex flag picks a matches filter
		// instead of a contains filter.
		default:
			return regex ? new MatchesFilter(pattern, caseSensitive) : new ContainsFilter(pattern, caseSensitive);
		}
	}

	@Override
	public TextFilterModel createFilterModel() {
		return new TextFilterModel(this);
	}

	@Override
	public void accept(FilterTypeVisitor visitor) {
		visitor.visitTextType(this);
	}

	@Override
	public String toString() {
		return getValue();
	}
}
