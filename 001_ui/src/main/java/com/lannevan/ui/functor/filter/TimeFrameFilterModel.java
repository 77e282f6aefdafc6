/*
 * UI model for a time range filter whose type is after, before or between. The type decides which
 * of the two dates count. It converts to and from the core TimeFrameFilter. Every real change to
 * the type or a date clears the execution filter and notifies listeners through
 * DateFilterListeners. Changing the type also moves or clears the bounds, so the dates stay
 * meaningful for the new type. Date formatting is looked up through a supplier each time it is
 * used, so a change in preferences applies to later calls.
 */
package com.lannevan.ui.functor.filter;

import static com.lannevan.ui.functor.filter.TimeFrameFilterType.IS_AFTER;
import static com.lannevan.ui.functor.filter.TimeFrameFilterType.IS_BEFORE;
import static com.lannevan.ui.functor.filter.TimeFrameFilterType.IS_BETWEEN;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.filter.time.TimeFrame;
import com.lannevan.core.api.search.time.TimeFrameFilter;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.timeframe.TimeFrameValidator;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class TimeFrameFilterModel extends AbstractFilterModel implements Applicable {

	/**
	 * 86,400,000 ms. It is the default span and the offset adjustBounds uses to create a missing
	 * bound.
	 */
	public static final long oneDayMillis = TimeUnit.DAYS.toMillis(1);

	public static final String filterLabel = decode("");

	/**
	 * Supplies the date pattern and is queried on every conversion, validation and toString.
	 */
	private final Supplier<String> formatSupplier;

	private TimeFrameFilterType type;

	private Date from;

	private Date to;

	/**
	 * Receives the type, date and execution-filter events fired by the setters.
	 */
	private final DateFilterListeners executionFilterHolder = new DateFilterListeners();

	public TimeFrameFilterModel() {
		this(IS_BETWEEN, TimeFrameFilterModel::defaultDateFormat);
	}

	public TimeFrameFilterModel(Supplier<String> defaultFormatSupplier) {
		this(IS_BETWEEN, defaultFormatSupplier);
	}

	public TimeFrameFilterModel(TimeFrameFilterType type) {
		this(type, TimeFrameFilterModel::defaultDateFormat);
	}

	/**
	 * Defaults to a range from now minus one day to now. The fields are assigned directly, so no
	 * events fire while the object is being built.
	 */
	public TimeFrameFilterModel(TimeFrameFilterType type, Supplier<String> defaultFormatSupplier) {
		this.type = type;
		this.formatSupplier = defaultFormatSupplier;
		to = new Date();
		from = new Date(to.getTime() - oneDayMillis);
	}

	public DateFilterListeners getExecutionFilterHolder() {
		return executionFilterHolder;
	}

	public static TimeFrameFilterModel fromFilter(TimeFrameFilter timeFrameFilter) {
		return fromFilterWithFormat(timeFrameFilter, TimeFrameFilterModel::defaultDateFormat);
	}

	/**
	 * Reads the pattern from user preferences at call time, through the application registry.
	 */
	private static String defaultDateFormat() {
		return ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences().getSearchEnginePreferences().getDateTimeFilterFormat();
	}

	/**
	 * A frame with only to becomes IS_BEFORE and one with only from becomes IS_AFTER; every other
	 * frame is treated as IS_BETWEEN and reads both bounds, which then need to be non-null. The
	 * new model starts as IS_BETWEEN, so switching it to IS_BEFORE runs adjustBounds and clears
	 * from before to is set. Switching to IS_AFTER clears to.
	 */
	public static TimeFrameFilterModel fromFilterWithFormat(TimeFrameFilter timeFrameFilter,
			Supplier<String> defaultFormatSupplier) {
		TimeFrameFilterModel timeFrameFilterModel = new TimeFrameFilterModel(defaultFormatSupplier);
		timeFrameFilterModel.setId(timeFrameFilter.getId());
		Calendar from = timeFrameFilter.getFrame().getFrom();
		Calendar to = timeFrameFilter.getFrame().getTo();
		if (from == null && to != null) {
			timeFrameFilterModel.setType(IS_BEFORE);
			timeFrameFilterModel.setTo(to.getTime());
		} else if (to == null && from != null) {
			timeFrameFilterModel.setType(IS_AFTER);
			timeFrameFilterModel.setFrom(from.getTime());
		} else {
			timeFrameFilterModel.setType(IS_BETWEEN);
			timeFrameFilterModel.setFrom(from.getTime());
			timeFrameFilterModel.setTo(to.getTime());
		}
		return timeFrameFilterModel;
	}

	/**
	 * Only the bounds relevant to the type are converted. The other bound is left null, whatever
	 * value the model still holds for it.
	 */
	@Override
	public TimeFrameFilter toPojo() {
		Calendar from = null;
		Calendar to = null;
		if (type == IS_AFTER || type == IS_BETWEEN) {
			from = toCalendar(labels[5], this.from);
		}
		if (type == IS_BETWEEN || type == IS_BEFORE) {
			to = toCalendar(labels[4], this.to);
		}
		TimeFrameFilter timeFrameFilter = new TimeFrameFilter(new TimeFrame(from, to));
		timeFrameFilter.setId(getId());
		return timeFrameFilter;
	}

	public TimeFrameFilter createFilter() {
		return toPojo();
	}

	/**
	 * The label is only null-checked and used in the check message. The date must be non-null
	 * because Calendar.setTime dereferences it. The calendar is then passed with the current
	 * pattern to UIUtils.adjustCalendar.
	 */
	private Calendar toCalendar(String fromLabel, Date fromDate) {
		Preconditions.checkNotNull(fromLabel, fromLabel + labels[3]);
		Calendar from = Calendar.getInstance();
		from.setTime(fromDate);
		return UIUtils.adjustCalendar(from, formatSupplier.get());
	}

	public Date getFrom2() {
		return from;
	}

	public Date getFromDate() {
		return getFrom2();
	}

	public void setStartDate(Date from) {
		setFrom(from);
	}

	/**
	 * Objects.equals treats two nulls as equal, so repeated or null-to-null sets fire nothing. The
	 * execution filter is cleared before the date event is fired.
	 */
	public void setFrom(Date from) {
		if (!Objects.equals(this.from, from)) {
			this.from = from;
			setExecutionFilter(null);
			executionFilterHolder.fireStartDateChanged(from);
		}
	}

	public Date getTo2() {
		return to;
	}

	public Date getToDate() {
		return getTo2();
	}

	public void setEndDate(Date to) {
		setTo(to);
	}

	public void setTo(Date to) {
		if (!Objects.equals(this.to, to)) {
			this.to = to;
			setExecutionFilter(null);
			executionFilterHolder.fireEndDateChanged(to);
		}
	}

	@Override
	public TimeFrameFilterType getType() {
		return type;
	}

	/**
	 * Order: the type event fires, then the execution filter is cleared, then the bounds are
	 * adjusted, and those adjustments may fire date events of their own.
	 */
	public void setType(TimeFrameFilterType type) {
		if (this.type != type) {

			TimeFrameFilterType prevType = this.type;
			this.type = type;
			executionFilterHolder.fireTypeChanged(type);
			setExecutionFilter(null);

			adjustBounds(prevType);
		}
	}

	/**
	 * The cases are AFTER to BEFORE, where from moves into to, and BEFORE to AFTER, where to moves
	 * into from. AFTER to BETWEEN sets to = from + 1 day, or now if from is null; for example,
	 * from = 1,000 ms gives to = 86,401,000. BEFORE to BETWEEN sets from = to − 1 day, or now − 1
	 * day if to is null. Leaving BETWEEN clears from when the new type is BEFORE and clears to
	 * otherwise.
	 */
	private void adjustBounds(TimeFrameFilterType prevType) {
		switch (prevType) {
		case IS_AFTER:
			if (type == IS_BEFORE) {
				// Copy from into to before clearing from, otherwise the value is lost.
				setTo(from);
				setFrom(null);
			}
			if (type == IS_BETWEEN) {
				setTo(from == null ? new Date() : new Date(from.getTime() + oneDayMillis));
			}
			break;
		case IS_BEFORE:
			if (type == IS_AFTER) {
				setFrom(to);
				setTo(null);
			}
			if (type == IS_BETWEEN) {
				long endDate = to == null ? System.currentTimeMillis() : to.getTime();
				setFrom(new Date(endDate - oneDayMillis));
			}
			break;
		default:
			if (type == IS_BEFORE) {
				setFrom(null);
			} else {
				setTo(null);
			}
		}
	}

	/**
	 * Builds the type text followed by the relevant dates. A missing date is replaced by fallback
	 * text from labels. A new formatter is created on each call, using the current pattern.
	 */
	@Override
	public String toString() {

		SimpleDateFormat formatter1 = new SimpleDateFormat(formatSupplier.get());
		StringBuilder string = new StringBuilder();
		string.append(type.getValue());
		string.append(" ");
		if (type == IS_AFTER || type == IS_BETWEEN) {
			string.append(from == null ? labels[2] : formatter1.format(from));
		}
		if (type == IS_BETWEEN) {
			string.append(" ").append(labels[1]).append(" ");
		}
		if (type == IS_BEFORE || type == IS_BETWEEN) {
			string.append(to == null ? labels[0] : formatter1.format(to));
		}

		return string.toString();
	}

	/**
	 * The clone starts with default dates. setType may adjust those defaults, but the later
	 * setFrom and setTo overwrite both dates, so the clone ends with exactly this model's type and
	 * dates.
	 */
	@Override
	public TimeFrameFilterModel cloneModel() {
		TimeFrameFilterModel timeFrameFilterModel = new TimeFrameFilterModel(formatSupplier);
		timeFrameFilterModel.setId(getId());
		timeFrameFilterModel.setType(type);
		timeFrameFilterModel.setFrom(from);
		timeFrameFilterModel.setTo(to);
		timeFrameFilterModel.setName(getName());
		return timeFrameFilterModel;
	}

	@Override
	public boolean isEmpty() {
		// AFTER looks only at from, BEFORE only at to, and BETWEEN counts as empty only when both
		// dates are null.
		return type == IS_AFTER ? from == null : type == IS_BEFORE ? to == null : from == null && to == null;
	}

	@Override
	public boolean isAllowedForMonitoring() {
		return false;
	}

	@Override
	public boolean isValid() {
		return new TimeFrameValidator(this, formatSupplier).isActive();
	}

	@Override
	public void accept(FilterModelVisitor visitor) {
		visitor.visitTimeFrame(this);
	}

	/**
	 * Decoded once when the class is initialized. toString uses entries 0 to 2, the null-check
	 * message uses 3, and toPojo uses 4 and 5.
	 */
	private static final String[] labels = { decode(""), decode(""), decode(""), decode(""), decode(""),
			decode("") };

	@Override
	public boolean isApplicable() {
		return true;
	}

	/**
	 * The filter is not stored. It is only forwarded to listeners, so the setters'
	 * setExecutionFilter(null) calls tell listeners the current result is no longer current.
	 */
	@Override
	public void setExecutionFilter(TimeFrameFilter executionFilter) {
		getExecutionFilterHolder().fireFilterChanged(executionFilter);
	}

	// strings are stored XOR-encoded with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 116;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 52;
				break;
			default:
				key = 41;
				break;
			}
			// XOR is its own inverse, so this routine reverses the encoding. Each result is
			// interned.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
