/*
 * Holds a time offset as the text entered plus a TimeOffsetUnit, and converts it to and from
 * TimeOffsetFilter. The text is parsed to a long only in toPojo and getOffsetValue, so any string
 * may be stored, and isValid reports whether it is a whole number from 1 to Long.MAX_VALUE. A real
 * change of value fires the inherited value listeners, and a real change of value or unit clears
 * the execution filter by passing null. Label strings for toString and the error message come from
 * the static initializer.
 */
package com.lannevan.ui.functor.filter;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.lannevan.core.api.filter.time.TimeOffsetFilter;
import com.lannevan.ui.timeframe.RangeValidator;

import org.apache.commons.lang3.StringUtils;

public class TimeOffsetFilterModel extends ExecutableFilterModel {

    /**
     * Starts empty, so a new model is empty and toPojo on it throws until a value is set.
     */
    private String offset = StringUtils.EMPTY;
    private TimeOffsetUnit timeUnit;

    public TimeOffsetFilterModel() {
        this(TimeOffsetUnit.HOURS);
    }

    public TimeOffsetFilterModel(TimeOffsetUnit unit) {
        timeUnit = unit;
    }

    /**
     * The unit is set before the offset; setOffset turns the long into decimal text, so 24 is
     * stored as "24".
     */
    public static TimeOffsetFilterModel fromPojo(TimeOffsetFilter pojo)
    {
        TimeOffsetFilterModel result = new TimeOffsetFilterModel();
        result.setId(pojo.getId());
        result.setType(TimeOffsetUnit.fromTimeUnit(pojo.getTimeUnit()));
        result.setOffset(pojo.getOffset());
        return result;
    }

    @Override
    public TimeOffsetFilter toPojo()
    {
        long value;
        try
        {
            value = Long.parseLong(offset);
        }
        catch(NumberFormatException e)
        {
            // Text that is not a plain long, such as "" or "1.5", surfaces as
            // IllegalStateException naming the unit rather than NumberFormatException.
            throw new IllegalStateException(timeUnit.toString() + labels[1]);
        }
        TimeOffsetFilter f =  new TimeOffsetFilter(timeUnit.getTimeUnit(), value);
        f.setId(getId());
        return f;
    }

    @Override
    public TimeOffsetUnit getType() {
        return timeUnit;
    }

    @Override
    public void setType(FilterKind kind) {
        // Null throws NullPointerException and a kind other than TimeOffsetUnit throws
        // IllegalArgumentException.
        Preconditions.checkNotNull(kind);
        Preconditions.checkArgument(kind instanceof TimeOffsetUnit
        );
        if (timeUnit != kind) {
            this.timeUnit = (TimeOffsetUnit) kind;
            setExecutionFilter(null);
        }
    }

    @Override
    public boolean isValueSet() {
        // Reports a value as set even when the offset text is empty.
        return true;
    }

    @Override
    public String getValue() {
        return offset;
    }

    public long getOffsetValue()
    {
        // Unlike toPojo, a non-numeric offset here, including an empty one, throws
        // NumberFormatException directly.
        return Long.valueOf(offset);
    }

    public void setOffset(long value)
    {
        // Concatenation gives decimal text, so -5 becomes "-5", which isValid then rejects because
        // the range starts at 1.
        setValue(value + "");
    }

    @Override
    public void setValue(String value) {
        // Objects.equal accepts null, so null can be stored and isEmpty then reports true.
        if (!Objects.equal(offset, value)) {
            offset = value;
            getValueListeners().fireStringChanged(value);
            setExecutionFilter(null);
        }
    }

    @Override
    public String toString() {
        // Built as offset text, a space, the unit abbreviation and a label; an empty offset yields
        // text starting with the space.
        return new StringBuilder(offset).append(StringUtils.SPACE).append(timeUnit.getAbbreviation()).append(labels[0]).toString();
   }

    @Override
    public TimeOffsetFilterModel cloneModel() {
        // The fresh model defaults to HOURS, so setType clears its execution filter only when the
        // unit differs.
        TimeOffsetFilterModel clone = new TimeOffsetFilterModel();
        clone.setId(getId());
        clone.setType(timeUnit);
        clone.setValue(offset);
        clone.setName(getName());
        return clone;
    }

    @Override
    public boolean isEmpty() {
        return StringUtils.isEmpty(offset);
    }

    @Override
    public boolean isApplicable() {
        // Offset filters report themselves as neither applicable nor allowed for monitoring.
        return false;
    }

    @Override
    public boolean isAllowedForMonitoring() {
        return false;
    }

    @Override
    public boolean isValid() {
        // Range is 1 to Long.MAX_VALUE, so "0" and negative text are invalid.
        return RangeValidator.isInRange(offset, 1L, Long.MAX_VALUE, true);
    }

    @Override
    public void accept(FilterModelVisitor visitor) {
        visitor.visitTimeOffset(this);
    }

    /**
     * Filled by the static initializer; slot 1 goes into the toPojo error and slot 0 ends
     * toString.
     */
    private static final String[] labels;

    // Decodes the label strings once when the class is loaded.
    static {
        // Two slots are filled one pass at a time; step -1 fills slot 0, then step 0 fills slot 1
        // and publishes the array.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
        decode: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            // The XOR phase runs only for a one-character source; for any other length the chars
            // are stored unchanged.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int slot = position;
                    while (true) {
                        char c = work[slot];
                        int key;
                        // The key for each char depends on its position modulo 5.
                        switch (position % 5) {
                            case 0:
                                key = 40;
                                break;
                            case 1:
                                key = 74;
                                break;
                            case 2:
                                key = 89;
                                break;
                            case 3:
                                key = 29;
                                break;
                            default:
                                key = 120;
                                break;
                        }
                        work[slot] = (char) (c ^ key);
                        position++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        slot = limit;
                    }
                    phase = 1;
                    continue;
                }
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[index] = value;
                            labels = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }
}
