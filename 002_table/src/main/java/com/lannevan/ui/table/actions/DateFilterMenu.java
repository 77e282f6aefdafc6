/*
 * Builds a submenu of three time-frame filter actions that share one FilterSelection, and switches
 * them on or off to match the dates in the current result entries. The caller passes entries to
 * updateFilters, which counts the distinct non-null dates. A single date enables the after and
 * before actions, and several dates enable the between action. Each action that ends up enabled is
 * given the entries before it is enabled.
 */
package com.lannevan.ui.table.actions;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.ui.functor.search.filter.FilterSelection;
import com.lannevan.ui.functor.filter.TimeFrameFilterType;
import com.lannevan.ui.images.ImageConstants;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.action.MenuManager;

public class DateFilterMenu extends MenuManager
{
   private static final String menuLabel = decode("");
   private final TimeFrameFilterAction2 afterItem;
   private final TimeFrameFilterAction2 beforeItem;
   private final TimeFrameFilterAction2 betweenItem;


   public DateFilterMenu(FilterSelection selection)
   {
      // The menu text and icon are fixed, and the null id leaves the manager without an
      // identifier.
      super(menuLabel, ImageConstants.getImageDescriptor(ImageConstants.DATE_FILTER_ICON), null);
      afterItem = new TimeFrameFilterAction2(selection, TimeFrameFilterType.IS_AFTER);
      add(afterItem);
      beforeItem = new TimeFrameFilterAction2(selection, TimeFrameFilterType.IS_BEFORE);
      add(beforeItem);
      betweenItem = new TimeFrameFilterAction2(selection, TimeFrameFilterType.IS_BETWEEN);
      add(betweenItem);
   }

   /**
    * Entries go only to actions that end up enabled, so a disabled action keeps whatever entries
    * an earlier call gave it. Example: dates {d1, d1, null} count as 1, which enables after and
    * before only. Dates {d1, d2} count as 2, which enables between only. An empty array counts as
    * 0 and disables all three.
    */
   public void updateFilters(ResultEntry[] entries)
   {
      int distinctDates = countDistinctDates(entries);

      if (distinctDates == 1)
      {
         afterItem.setEntries(entries);
         beforeItem.setEntries(entries);
         afterItem.setEnabled(true);
         beforeItem.setEnabled(true);
      }
      else
      {
         afterItem.setEnabled(false);
         beforeItem.setEnabled(false);
      }

      if (distinctDates > 1)
      {
         betweenItem.setEntries(entries);
         betweenItem.setEnabled(true);
      }
      else
      {
         betweenItem.setEnabled(false);
      }
   }


   /**
    * Counts distinct non-null dates by grouping them on equals and hashCode and taking the number
    * of groups, so duplicates collapse into one group. A null array makes Arrays.stream throw.
    */
   static int countDistinctDates(ResultEntry[] entries)
   {
      return (int) Arrays.stream(entries)
            .filter(e -> e.getDate() != null)
            .map(e -> e.getDate())
            .collect(Collectors.groupingBy(d -> d, Collectors.counting()))
            .size();
   }

   // Strings are stored XOR-encoded with a repeating five-value key.
   private static String decode(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
         int key;
         switch (index % 5)
         {
            case 0:
               key = 113;
               break;
            case 1:
               key = 18;
               break;
            case 2:
               key = 32;
               break;
            case 3:
               key = 101;
               break;
            default:
               key = 6;
               break;
         }
         // Each position uses the key chosen by its index modulo 5, and applying the same XOR a
         // second time restores the input.
         chars[index] = (char) (chars[index] ^ key);
      }
      // intern returns the pooled instance, so equal decoded strings share one object.
      return new String(chars).intern();
   }
}
