/*
 * Keeps one named column permanently checked in the column-visibility table.
 * keepRequiredColumnChecked is registered as an SWT Selection listener. When the clicked row's
 * descriptor carries the fixed name, it cancels the event and re-checks the row, so that column
 * cannot be switched off.
 */
package com.lannevan.ui.table.columns2;

import com.lannevan.ui.table.contextmenu.ColumnDescriptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

class HiddenColumnHandler
{
   private static final String alwaysCheckedColumnName = decode("");

   /**
    * Only static members are used, and the private constructor prevents instances.
    */
   private HiddenColumnHandler()
   {
   }

   /**
    * event.item must be non-null. The row is matched by its descriptor name and not by
    * event.detail, so plain row selections of that column are cancelled as well as checkbox
    * toggles.
    */
   static void keepRequiredColumnChecked(Event event)
   {
      Object data = event.item.getData();
      if (data instanceof ColumnDescriptor)
      {
         ColumnDescriptor column = (ColumnDescriptor) data;
         if (alwaysCheckedColumnName.equals(column.getName()))
         {
            cancelEvent(event);
            checkItem(event);
         }
      }
   }


   private static void cancelEvent(Event event)
   {
      // Once type is SWT.NONE, SWT stops passing this event to listeners added later, so
      // ColumnSelectionListener never records the column as hidden. Setting doit to false marks
      // the event as vetoed.
      event.detail = SWT.NONE;
      event.type = SWT.NONE;
      event.doit = false;
   }

   /**
    * The cast holds because the listener sits on a Table, whose items are TableItem. Setting the
    * check again undoes a toggle the table has already shown.
    */
   private static void checkItem(Event event)
   {
      ((TableItem) event.item).setChecked(true);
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
               key = 53;
               break;
            case 1:
               key = 23;
               break;
            case 2:
               key = 95;
               break;
            case 3:
               key = 28;
               break;
            default:
               key = 66;
               break;
         }
         // The key repeats every five characters.
         chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
   }
}
