/*
 * Enumerates the two current-period units, hours and days, each tied to a java.util.concurrent
 * TimeUnit. The display and parse strings carry a CURRENT_ prefix, while getAbbreviation returns
 * the bare name. fromTimeUnit maps a TimeUnit back to its constant, createFilterModel yields a
 * CurrentTimeUnitFilterModel, and accept calls visitUnitType.
 */
package com.lannevan.ui.functor.filter;

import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public enum TimeUnitType implements FilterKind {

	HOURS(TimeUnit.HOURS), DAYS(TimeUnit.DAYS);

	// prefixed: the filter combo lists these beside the TimeOffsetUnit strings, which share the unit names
	public static final String[] ALL_TYPE_STRINGS = Arrays.stream(values()).map(TimeUnitType::toString)
			.toArray(String[]::new);

	private final TimeUnit timeUnit;

	TimeUnitType(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	public String getAbbreviation() {
		return name();
	}

	/**
	 * Parses only the prefixed form, so CURRENT_DAYS gives DAYS, while DAYS or LAST_DAYS gives an
	 * empty Optional.
	 */
	public static Optional<TimeUnitType> fromString(String value) {
		return Arrays.stream(values()).filter(u -> u.toString().equals(value)).findFirst();
	}

	/**
	 * Throws IllegalArgumentException for any unit other than hours or days, including MINUTES,
	 * which TimeOffsetUnit does accept.
	 */
	public static TimeUnitType fromTimeUnit(TimeUnit timeUnit) {
		return Arrays.stream(values()).filter(u -> u.timeUnit == timeUnit).findFirst()
				.orElseThrow(() -> new IllegalArgumentException(String.valueOf(timeUnit)));
	}

	@Override
	public CurrentTimeUnitFilterModel createFilterModel() {
		return new CurrentTimeUnitFilterModel(this);
	}

	@Override
	public void accept(FilterTypeVisitor visitor) {
		visitor.visitUnitType(this);
	}

	@Override
	public String toString() {
		// Example: HOURS prints as CURRENT_HOURS, keeping it apart from the LAST_HOURS string of
		// TimeOffsetUnit.
		return "CURRENT_" + name();
	}
}
