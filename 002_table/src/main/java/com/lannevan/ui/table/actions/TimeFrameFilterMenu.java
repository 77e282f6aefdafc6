/*
 * A submenu of three TimeFrameFilterAction items (after, before and between), all bound to one
 * search model. updateItems decides for each selection which items are usable. None are usable
 * unless the search is time based, not in compact view, and its result state is complete. Past
 * that check, one distinct date enables after and before, and more than one enables between. Items
 * are given entries only in the branches that can enable them, so an item keeps the last array it
 * qualified for.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;
import com.lannevan.ui.images.ImageConstants;

import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.action.MenuManager;

public class TimeFrameFilterMenu extends MenuManager {
    private final static String TITLE;

    private final TabItemSearchModel searchModel;
    private final TimeFrameFilterAction afterItem;
    private final TimeFrameFilterAction beforeItem;
    private final TimeFrameFilterAction betweenItem;

    static {
        TITLE = decode("");
    }

    public TimeFrameFilterMenu(TabItemSearchModel searchModel) {
        super(TITLE, ImageConstants.getDescriptor(ImageConstants.TIME_FRAME_MENU), null);
        this.searchModel = searchModel;

        this.afterItem = new TimeFrameFilterAction(searchModel, TimeFrameFilterType.IS_AFTER);
        add(this.afterItem);

        this.beforeItem = new TimeFrameFilterAction(searchModel, TimeFrameFilterType.IS_BEFORE);
        add(this.beforeItem);

        this.betweenItem = new TimeFrameFilterAction(searchModel, TimeFrameFilterType.IS_BETWEEN);
        add(this.betweenItem);
    }

    public void updateItems(ResultEntry[] entries) {
        // All three conditions must hold; otherwise every item is disabled whatever the dates are.
        boolean timeBundle =
                (this.searchModel.isTimeBased()) && (!this.searchModel.getOptions().getCompactView())
                &&
                (this.searchModel.getResultState().isComplete());

        // Dates t1, t1, null give 1, so after and before apply around t1. Dates t1, t2 give 2 and
        // enable only between. No dated entries give 0 and disable all three.
        int range = countDistinctDates(entries);
        if ((timeBundle) && (range == 1)) {
            this.afterItem.setEntries(entries);
            this.beforeItem.setEntries(entries);
            this.afterItem.setEnabled(true);
            this.beforeItem.setEnabled(true);
            // When controlFlag is nonzero, after and before are disabled again just after being
            // enabled, though they keep the new entries.
            if (ContextSearchType.controlFlag != 0) {
                this.afterItem.setEnabled(false);
                this.beforeItem.setEnabled(false);
            }
        } else {
            this.afterItem.setEnabled(false);
            this.beforeItem.setEnabled(false);
        }
        // When controlFlag is zero the method returns here and between stays enabled. Otherwise it
        // falls through to the line below and is disabled.
        if ((timeBundle) && (range > 1)) {
            this.betweenItem.setEntries(entries);
            this.betweenItem.setEnabled(true);
            if (ContextSearchType.controlFlag == 0) {
                return;
            }
        }
        // Reached when between does not qualify, or when controlFlag is nonzero.
        this.betweenItem.setEnabled(false);
    }

    /**
     * Counts distinct non-null dates using Date.equals, so two dates one millisecond apart count
     * separately. The count for each date is built and then thrown away; only the number of keys
     * matters.
     */
    static int countDistinctDates(ResultEntry[] entries) {
        return Arrays.stream(entries)

                .filter(re -> re.getDate() != null)

                .map(rv -> rv.getDate())
                .collect(Collectors.groupingBy(
                        Function.identity(),
                        Collectors.counting())).size();
    }

    // Texts are stored XOR-encoded with a rolling five-value key.
    private static String decode(String text) {
        // Same rolling XOR scheme, with keys of its own for this class.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
