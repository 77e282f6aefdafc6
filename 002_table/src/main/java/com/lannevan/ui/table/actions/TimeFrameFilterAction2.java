/*
 * Builds a time-frame filter from the dates of the selected result entries and applies it to a
 * FilterSelection. The frame type given at construction picks the shape. IS_BEFORE ends at the
 * latest date, IS_AFTER starts at the earliest, and any other type builds IS_BETWEEN from earliest
 * to latest. setEntries must supply the selection before run, and at least one entry needs a
 * non-null date. Each filter model gets a supplier that reads the default date-time output format
 * from user preferences.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.functor.search.filter.FilterSelection;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.Arrays;
import java.util.Date;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;

public class TimeFrameFilterAction2 extends Action {
    private final static String TEXT_SUFFIX;

    private final FilterSelection functorTarget;
    private final TimeFrameFilterType frameType;

    /**
     * Read by every filter builder through validDates. Set it with setEntries before run.
     */
    private ResultEntry[] entries;

    static {
        TEXT_SUFFIX = decode("");
    }

    public TimeFrameFilterAction2(FilterSelection functorTarget,
                                  TimeFrameFilterType frameType) {
        this.functorTarget = functorTarget;
        this.frameType = frameType;
        // The label is the frame type's toString followed by a shared suffix.
        setText("" + this.frameType.toString() + TEXT_SUFFIX);
        setImageDescriptor(ImageConstants.getDescriptor(ImageConstants.TIME_FILTER));
    }

    public void setEntries(ResultEntry[] entries) {
        this.entries = entries;
    }

    public void run() {
        // When controlFlag is zero, each run applies exactly one filter. When it is nonzero,
        // IS_BEFORE and IS_AFTER also fall through to the between filter, so two filters are
        // applied one after the other.
        if (this.frameType == TimeFrameFilterType.IS_BEFORE) {
            showBeforeFilter();
            if (ContextSearchType.controlFlag == 0) {
                return;
            }
        }
        if (this.frameType == TimeFrameFilterType.IS_AFTER) {
            showAfterFilter();
            if (ContextSearchType.controlFlag == 0) {
                return;
            }
        }
        showBetweenFilter();
    }

    private void showBeforeFilter() {
        // The format is passed as a method reference, so the preference is read when the model
        // asks for it rather than now.
        TimeFrameFilterModel filterModel = new TimeFrameFilterModel(TimeFrameFilterType.IS_BEFORE, this::defaultDateFormat);
        // Only the end bound is set. The latest date among the entries becomes the cutoff.
        filterModel.setEndDate(latestDate());
        this.functorTarget.applyFilter(filterModel.createFilter());
    }

    private void showAfterFilter() {
        TimeFrameFilterModel filterModel = new TimeFrameFilterModel(TimeFrameFilterType.IS_AFTER, this::defaultDateFormat);
        filterModel.setStartDate(earliestDate());
        this.functorTarget.applyFilter(filterModel.createFilter());
    }

    private void showBetweenFilter() {
        TimeFrameFilterModel filterModel = new TimeFrameFilterModel(TimeFrameFilterType.IS_BETWEEN, this::defaultDateFormat);

        // The earliest and latest dates come from two separate passes over the entries. With one
        // distinct date, both bounds are equal.
        filterModel.setStartDate(earliestDate());

        filterModel.setEndDate(latestDate());

        this.functorTarget.applyFilter(filterModel.createFilter());
    }

    private String defaultDateFormat() {
        // Looked up in the registry on every call. The cast assumes the registry holds a
        // UserPreferencesController under that class key.
        UserPreferencesController prefController =
                (UserPreferencesController) ApplicationRegistry.get(UserPreferencesController.class);

        return prefController.getPreferences().getResultOptions().getDefaultDateTimeOutputFormat();
    }

    private Date latestDate() {
        // Maximum over the non-null dates. Optional.get throws NoSuchElementException when no
        // entry has a date.
        return (Date) validDates().max(Date::compareTo).get();
    }

    private Date earliestDate() {

        return (Date) validDates().min(Date::compareTo).get();
    }

    private Stream<Date> validDates() {
        // The raw Stream type here is why latestDate and earliestDate cast their results to Date.
        Stream stream = Arrays.stream(entries).map(re -> {

            return re.getDate();
        });

        // Entries without a date are dropped, so they never bound the range. For example, dates
        // [null, t1, t2] with t1 before t2 give earliest t1 and latest t2.
        return stream.filter(t -> {

            return t != null;
        });
    }

    // Texts are stored XOR-encoded with a rolling five-value key.
    private static String decode(String text) {
        // Same rolling XOR scheme, with keys of its own for this class.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
