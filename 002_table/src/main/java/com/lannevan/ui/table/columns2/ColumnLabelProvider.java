/*
 * Supplies text and colors for rows of a table viewer whose elements are ColumnDescriptor objects.
 * The text is the descriptor's name. The one descriptor whose name equals a fixed constant is
 * drawn in dark gray. Every other row, and every row's background, takes the colors of the
 * viewer's own table, so rows blend with it.
 */
package com.lannevan.ui.table.columns2;

import com.lannevan.ui.table.contextmenu.ColumnDescriptor;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

class ColumnLabelProvider extends LabelProvider implements IColorProvider
{
   private static final String highlightedName = decode("");

   private final TableViewer viewer;

   ColumnLabelProvider(TableViewer viewer)
   {
      this.viewer = viewer;
   }

   @Override
   public String getText(Object element)
   {
      String name = null;
      if (element instanceof ColumnDescriptor)
      {
         name = ((ColumnDescriptor) element).getName();
      }
      // Elements that are not descriptors yield null text.
      return name;
   }

   @Override
   public Color getForeground(Object element)
   {
      if (element instanceof ColumnDescriptor)
      {
         ColumnDescriptor column = (ColumnDescriptor) element;
         // Calling equals on the constant means a descriptor with a null name does not throw and
         // simply gets the table color.
         if (highlightedName.equals(column.getName()))
         {
            // System colors belong to the display, so this color must not be disposed here.
            return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
         }
      }
      // The table is read on each call, so a later change to its colors shows up in the rows.
      return viewer.getTable().getForeground();
   }

   @Override
   public Color getBackground(Object element)
   {
      return viewer.getTable().getBackground();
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
               key = 28;
               break;
            case 1:
               key = 50;
               break;
            case 2:
               key = 22;
               break;
            case 3:
               key = 9;
               break;
            default:
               key = 83;
               break;
         }
         // The key cycles every five positions, and the cast back to char keeps the result a
         // single UTF-16 unit.
         chars[index] = (char) (chars[index] ^ key);
      }
      return new String(chars).intern();
   }
}
