/*
 * Enumerates the time frame filter kinds and builds a TimeFrameFilterModel for each one. The Date
 * overload creates a fresh model and fills one bound of it, while accept routes each kind to
 * visitTimeFrameType. For IS_BETWEEN that overload sets only the start, so the end stays unset by
 * the call.
 */
package com.lannevan.ui.functor.filter;

import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

public enum TimeFrameFilterType implements FilterKind {

	IS_AFTER, IS_BEFORE, IS_BETWEEN;

	/**
	 * Built at class load from the constant names: IS_AFTER, IS_BEFORE, IS_BETWEEN.
	 */
	public static final String[] ALL_TYPE_STRINGS = Arrays.stream(values()).map(TimeFrameFilterType::getValue)
			.toArray(String[]::new);

	public String getValue() {
		return name();
	}

	/**
	 * A null or unknown name gives an empty Optional.
	 */
	public static Optional<TimeFrameFilterType> fromString(String value) {
		return Arrays.stream(values()).filter(t -> t.getValue().equals(value)).findFirst();
	}

	@Override
	public TimeFrameFilterModel createFilterModel() {
		return new TimeFrameFilterModel(this);
	}

	// the given date bounds the frame: the end for IS_BEFORE, else the start
	public TimeFrameFilterModel createFilterModel(Date date) {
		TimeFrameFilterModel model = createFilterModel();
		// Example: IS_AFTER with a date gives a frame that starts at that date, and IS_BEFORE
		// gives one that ends there.
		if (this == IS_BEFORE) {
			model.setTo(date);
		} else {
			model.setFrom(date);
		}
		return model;
	}

	@Override
	public void accept(FilterTypeVisitor visitor) {
		visitor.visitTimeFrameType(this);
	}

	@Override
	public String toString() {
		return getValue();
	}
}
