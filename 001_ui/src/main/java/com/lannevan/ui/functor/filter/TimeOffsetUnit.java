/*
 * Enumerates three relative offset units, each tied to a java.util.concurrent TimeUnit. The
 * display and parse strings carry a LAST_ prefix, while getAbbreviation returns the bare name.
 * fromTimeUnit maps a TimeUnit back to its constant, createFilterModel yields a
 * TimeOffsetFilterModel, and accept calls visitTimeOffsetType.
 */
package com.lannevan.ui.functor.filter;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public enum TimeOffsetUnit implements FilterKind {

	MINUTES(TimeUnit.MINUTES), HOURS(TimeUnit.HOURS), DAYS(TimeUnit.DAYS);

	// prefixed: the filter combo lists these beside the TimeUnitType strings, which share the unit names
	public static final String[] ALL_TYPE_STRINGS = Arrays.stream(values()).map(TimeOffsetUnit::toString)
			.toArray(String[]::new);

	private final TimeUnit timeUnit;

	TimeOffsetUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	public String getAbbreviation() {
		return name();
	}

	public static Optional<TimeOffsetUnit> fromString(String value) {
		// Parses only the prefixed form, so LAST_HOURS gives HOURS, while plain HOURS, null or an
		// unknown string gives an empty Optional.
		return Arrays.stream(values()).filter(u -> u.toString().equals(value)).findFirst();
	}

	/**
	 * Matches by identity on the wrapped TimeUnit and throws IllegalArgumentException for any unit
	 * other than minutes, hours or days, such as SECONDS.
	 */
	public static TimeOffsetUnit fromTimeUnit(TimeUnit timeUnit) {
		return Arrays.stream(values()).filter(u -> u.timeUnit == timeUnit).findFirst()
				.orElseThrow(() -> new IllegalArgumentException(String.valueOf(timeUnit)));
	}

	@Override
	public TimeOffsetFilterModel createFilterModel() {
		return new TimeOffsetFilterModel(this);
	}

	@Override
	public void accept(FilterTypeVisitor visitor) {
		visitor.visitTimeOffsetType(this);
	}

	@Override
	public String toString() {
		// Example: DAYS prints as LAST_DAYS; the same string appears in ALL_TYPE_STRINGS and is
		// what fromString accepts.
		return "LAST_" + name();
	}
}
