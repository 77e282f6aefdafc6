/*
 * Answers validity questions about a time-frame filter's date bounds. The constructor takes a
 * snapshot of the filter's type and both dates. Each present date goes through
 * UIUtils.adjustCalendar with a string from the supplier, so later changes to the filter are not
 * seen. isActive combines the single checks per type, using the same checks
 * TimeFrameFieldsController uses to mark pickers.
 */
package com.lannevan.ui.timeframe;

import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;

import java.util.Calendar;
import java.util.Date;
import java.util.Optional;
import java.util.function.Supplier;

public class TimeFrameValidator {

	private final TimeFrameFilterModel filter;
	private final TimeFrameFilterType type;
	private final Optional<Date> startDate;
	private final Optional<Date> endDate;
	private final Supplier<String> messageSupplier;

	private static final String typeErrorFormat = decode("");

	public TimeFrameValidator(TimeFrameFilterModel filter, Supplier<String> messageSupplier) {
		this.filter = filter;
		this.messageSupplier = messageSupplier;
		this.type = filter.getType();

		// A null date becomes an empty Optional and skips adjustment. The supplier is called once
		// for each present date.
		this.startDate = normalizeDate(Optional.ofNullable(filter.getFrom2()));
		this.endDate = normalizeDate(Optional.ofNullable(filter.getTo2()));
	}

	// string constants are stored XOR-encoded and decoded on class load
	private static String decode(String encoded) {
		final char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 5;
					break;
				case 1:
					key = 61;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private Optional<Date> normalizeDate(Optional<Date> date) {
		return date
				.map(this::toCalendar)
				.map(cal -> UIUtils.adjustCalendar(cal, this.messageSupplier.get()))
				.map(this::toDate);
	}

	/**
	 * Calendar.getInstance uses the default time zone and locale before the date is set.
	 */
	private Calendar toCalendar(Date date) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	private Date toDate(Calendar calendar) {
		return calendar.getTime();
	}

	public boolean isActive() {
		switch (type) {
			case IS_AFTER:
				// IS_AFTER is active only when a start exists and is earlier than the current
				// time.
				return hasStart() && !isStartInFuture();
			case IS_BEFORE:
				return hasEnd();
			case IS_BETWEEN:
				// Short-circuiting keeps isEndNotAfterStart from running while a bound is missing.
				return !hasMissingBound() && !isEndNotAfterStart();
			default:
				throw new IllegalArgumentException(String.format(typeErrorFormat, filter.getType()));
		}
	}

	public boolean hasMissingBound() {
		return !startDate.isPresent() || !endDate.isPresent();
	}

	public boolean isEndNotAfterStart() {
		// Precondition: both dates must be present, or get throws NoSuchElementException. Equal
		// millisecond values return true.
		return endDate.get().getTime() <= startDate.get().getTime();
	}

	public boolean isStartInFuture() {
		// This compares against the clock on every call, so results can change between calls, and
		// a start equal to now counts as in the future.
		return startDate.isPresent() && startDate.get().getTime() >= System.currentTimeMillis();
	}

	public boolean hasEnd() {
		return endDate.isPresent();
	}

	public boolean hasStart() {
		return startDate.isPresent();
	}
}
