/*
 * Shows whether a time-frame filter is valid on its start and end date pickers. refresh first
 * resets both pickers to the default background and an empty tooltip. It then builds a
 * TimeFrameValidator from the filter and, by filter type, marks the failing pickers with the error
 * color and a tooltip. valid is set true at the start of each refresh and cleared by any
 * markInvalid call, so isValid reflects only the latest refresh. Either picker may be null and is
 * then skipped.
 */
package com.lannevan.ui.timeframe;

import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.functor.filter.TimeFrameFilterModel;

import java.util.Arrays;
import java.util.function.Supplier;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public class TimeFrameFieldsController {

    private static final Color defaultColor = ColorPalette.getColor(1);
    private final TimeFrameFilterModel filter;
    private final CDateTime startPicker;
    private final CDateTime endPicker;
    /**
     * Holds the result of the last refresh; it is false before the first refresh because booleans
     * default to false.
     */
    private boolean valid;
    private final Supplier<String> messageSupplier;

    /**
     * Used by index: 0 for end not after start, 1 as the format for an unknown type, 2 for a
     * missing start, 3 for a missing end, 4 for the start check in IS_AFTER.
     */
    private static final String[] messages = new String[]{
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("") };

    public TimeFrameFieldsController(TimeFrameFilterModel filter, CDateTime startPicker, CDateTime endPicker, Supplier<String> messageSupplier) {
        this.filter = filter;
        this.startPicker = startPicker;
        this.endPicker = endPicker;
        this.messageSupplier = messageSupplier;
    }

    // string constants are stored XOR-encoded and decoded on class load
    private static String decode(String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void refresh() {
        this.valid = true;

        resetPicker(startPicker);
        resetPicker(endPicker);

        // A new validator on each refresh picks up the filter's current type and dates.
        final TimeFrameValidator validator = new TimeFrameValidator(filter, this.messageSupplier);

        switch (this.filter.getType()) {
            case IS_BETWEEN:
                validateFilter(validator);
                break;
            case IS_AFTER:
                checkStartDate(validator);
                // Both checks can fire for IS_AFTER. With no start, isStartInFuture is false, so
                // only the missing-start tooltip is set.
                checkStartNotInPast(validator);
                break;
            case IS_BEFORE:
                checkEndDate(validator);
                break;
            default:
                // Any type other than these three throws after the pickers were reset, leaving
                // valid true.
                throw new IllegalArgumentException(String.format(messages[1], filter.getType()));
        }
    }

    private void validateFilter(TimeFrameValidator validator) {
        // The ordering check runs only when both bounds exist, because isEndNotAfterStart reads
        // both dates without checking them.
        if (validator.hasMissingBound()) {
            checkStartDate(validator);
            checkEndDate(validator);
        } else if (validator.isEndNotAfterStart()) {
            // Equal start and end also count as invalid, and both pickers get the same tooltip.
            markInvalid(messages[0], startPicker, endPicker);
        }
    }

    private void checkEndDate(TimeFrameValidator validator) {
        if (!validator.hasEnd()) {
            markInvalid(messages[3], endPicker);
        }
    }

    private void checkStartDate(TimeFrameValidator validator) {
        if (!validator.hasStart()) {
           markInvalid(messages[2], startPicker);
        }
    }

    private void checkStartNotInPast(TimeFrameValidator validator) {
        if (validator.isStartInFuture()) {
            markInvalid(messages[4], startPicker);
        }
    }

    private void resetPicker(final CDateTime picker) {
        if (picker != null) {
            picker.setToolTipText("");
            setTextBackground(picker, defaultColor);
        }
    }

    /**
     * Pickers are handled in the order given, and valid is cleared even if every picker is null.
     */
    private void markInvalid(final String tooltip, final CDateTime... pickers) {
        this.valid = false;

        for (final CDateTime picker : pickers) {
            if (picker != null) {
                setTextBackground(picker, ColorPalette.errorColor);
                picker.setToolTipText(tooltip);
            }
        }
    }

    private void setTextBackground(CDateTime picker, Color color) {
        // Only direct children that are Text widgets are recolored, not the CDateTime itself.
        Arrays.stream(picker.getChildren())
                .filter(c -> c instanceof Text)
                .forEach(t -> t.setBackground(color));
        // Focus is restored after every color change, reset and error alike.
        restoreFocus();
    }

    /**
     * On macOS this moves focus to the other picker and back, so focus ends on the picker that
     * held it. On any other system it does nothing.
     */
    private void restoreFocus() {
        if (!SystemUtils.IS_OS_MAC) {
            return;
        }

        // Display.getCurrent is null off the UI thread, so this must run on the SWT display
        // thread.
        final Control focusControl = Display.getCurrent().getFocusControl();
        if (focusControl == null) {
            return;
        }

        // Only focus on a direct child of a picker triggers the swap, and only when the other
        // picker exists.
        if (focusControl.getParent() == startPicker && endPicker != null) {
            endPicker.forceFocus();
            startPicker.forceFocus();
        } else if (focusControl.getParent() == endPicker && startPicker != null) {
            startPicker.forceFocus();
            endPicker.forceFocus();
        }
    }

    public boolean isValid() {
        return this.valid;
    }
}
