/*
 * A filter model that stands for the current span of a time unit (days unless told otherwise)
 * instead of a value the user typed. It converts to and from the core CurrentTimeUnitFilter,
 * carrying only the id and the unit. It holds no string value: isValueSet is false, and getValue
 * and setValue always throw, with messages taken from a three-entry table built when the class
 * loads. Changing the unit through setType clears the inherited execution filter, so listeners
 * learn that a range resolved earlier no longer applies.
 */
package com.lannevan.ui.functor.filter;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.search.time.CurrentTimeUnitFilter;

public class CurrentTimeUnitFilterModel extends ExecutableFilterModel {

	private TimeUnitType timeUnit;
	/**
	 * Filled once by the static block below: slot 0 is the setValue message, slot 1 the getValue
	 * message, slot 2 the toString prefix.
	 */
	private static final String[] STRINGS;

	// Builds the string table used by this class
	static {
		// Three passes of the outer loop each turn one character array into an interned string;
		// the step value chooses the slot, so step -1 fills slot 0, step 0 fills slot 1, and step
		// 1 fills slot 2, then publishes the table to STRINGS and leaves the loop.
		String[] decoded = new String[3];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int next = -1;
		outer: while (true) {
			int step = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			char[] source = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] buffer = source;
					int offset = position;
					while (true) {
						char ch = buffer[offset];
						int key;
						// Each character is XORed with a key picked by its position modulo 5, so
						// the key sequence repeats every five characters.
						switch (position % 5) {
							case 0:
								key = 55;
								break;
							case 1:
								key = 125;
								break;
							case 2:
								key = 126;
								break;
							case 3:
								key = 125;
								break;
							default:
								key = 115;
								break;
						}
						buffer[offset] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						buffer = source;
						offset = limit;
					}
					state = 1;
					continue;
				}
				// Once position reaches the array length, every character has been transformed and
				// the array becomes the string for the current slot.
				if (limit <= position) {
					String value = new String(source).intern();
					switch (step) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "";
							next = 1;
							continue outer;
						case 1:
							target[index] = value;
							STRINGS = decoded;
							break outer;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							next = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}

	public CurrentTimeUnitFilterModel() {
		this.timeUnit = TimeUnitType.DAYS;
	}

	public CurrentTimeUnitFilterModel(TimeUnitType timeUnit) {
		this.timeUnit = timeUnit;
	}

	public static CurrentTimeUnitFilterModel fromPojo(CurrentTimeUnitFilter pojo) {
		// setType is called while no execution filter is set, so its setExecutionFilter(null)
		// compares null with null and fires no event.
		CurrentTimeUnitFilterModel filter = new CurrentTimeUnitFilterModel();
		filter.setId(pojo.getId());
		filter.setType(TimeUnitType.fromTimeUnit(pojo.getTimeUnit()));
		return filter;
	}

	@Override
	public CurrentTimeUnitFilter toPojo() {
		// Only the unit and the id reach the pojo; name, flags and any execution filter are left
		// out.
		CurrentTimeUnitFilter currentTimeUnitFilter = new CurrentTimeUnitFilter(timeUnit.getTimeUnit());
		currentTimeUnitFilter.setId(getId());
		return currentTimeUnitFilter;
	}

	@Override
	public TimeUnitType getType() {
		return timeUnit;
	}

	@Override
	public void setType(FilterKind type) {
		// A null type throws NullPointerException, and any FilterKind that is not a TimeUnitType
		// throws IllegalArgumentException.
		Preconditions.checkNotNull(type);
		Preconditions.checkArgument(type instanceof TimeUnitType);
		// Identity comparison: setting the same unit again keeps the current execution filter and
		// fires nothing.
		if (this.timeUnit != type) {
			this.timeUnit = (TimeUnitType) type;
			setExecutionFilter(null);
		}
	}

	@Override
	public boolean isValueSet() {

		return false;
	}

	@Override
	public String getValue() {

		throw new IllegalStateException(STRINGS[1]);
	}

	@Override
	public void setValue(String value) {

		throw new IllegalStateException(STRINGS[0]);
	}

	@Override
	public String toString() {
		// The table's prefix followed by the unit's abbreviation.
		return new StringBuilder(STRINGS[2]).append(timeUnit.getAbbreviation()).toString();
	}

	@Override
	public CurrentTimeUnitFilterModel cloneModel() {
		// Copies id, unit and name only; flags, the execution filter and registered listeners stay
		// at the new instance's defaults.
		CurrentTimeUnitFilterModel current = new CurrentTimeUnitFilterModel();
		current.setId(getId());
		current.setType(timeUnit);
		current.setName(getName());
		return current;
	}

	@Override
	public boolean isEmpty() {

		return false;
	}

	@Override
	public boolean isAllowedForMonitoring() {
		// This filter is neither offered for monitoring (here) nor applicable (isApplicable
		// below), whatever the unit.
		return false;
	}

	@Override
	public boolean isValid() {

		return true;
	}

	@Override
	public void accept(FilterModelVisitor visitor) {
		visitor.visitTimeUnit(this);
	}

	@Override
	public boolean isApplicable() {
		return false;
	}
}
