/*
 * Computes a table's usable width and the vertical offset of its first row, and picks a palette
 * colour by operating system. The width leaves out the vertical scrollbar only when the item count
 * suggests one is shown. The row offset adds one item height on macOS versions that match the
 * prefix.
 */
package com.lannevan.ui.minisearch;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

import com.lannevan.ui.labels.ColorPalette;

class TableSizes
{
    private static final String macVersionPrefix = "";

    static Color platformColor()
    {
        return (SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_MAC) ? ColorPalette.getColor(1)
            : ColorPalette.getColor(22);
    }

    /**
     * Return a point whose x is the table width without the vertical scrollbar
     * and whose y is the vertical offset of the first row; (0, 0) for other
     * composites.
     */
    static Point getTableClientSize(Composite table)
    {
        Point origin = new Point(0, 0);
        if (table instanceof Table)
        {
            origin.x = getWidthExcludingScrollbar((Table)table);
            origin.y = getHeaderOffset((Table)table);
        }
        return origin;
    }

    private static int getWidthExcludingScrollbar(Table table)
    {
        int verticalBarWidth = getVerticalBarWidth(table);
        return table.getSize().x - verticalBarWidth;
    }

    private static int getVerticalBarWidth(Table table)
    {
        return hasVerticalScrollbar(table) ? table.getVerticalBar().getSize().x : 0;
    }

    private static boolean hasVerticalScrollbar(Table table)
    {
        Rectangle clientArea = table.getClientArea();
        int visible = getVisibleItemCount(table, clientArea);
        // The scrollbar counts as present once the items fill the visible rows, so with exactly as
        // many items as rows it already counts as shown.
        return table.getItemCount() >= visible;
    }

    private static int getVisibleItemCount(Table table, Rectangle clientArea)
    {
        int itemHeight = table.getItemHeight();
        int headerHeight = table.getHeaderHeight();
        // Rounds up, so a partly visible row counts: a height of 100, a header of 20 and a row
        // height of 18 give (80 + 17) / 18 = 5 rows.
        return (clientArea.height - headerHeight + itemHeight - 1) / itemHeight;
    }

    private static int getHeaderOffset(Table table)
    {
        return isMacVersionPrefixed() ? table.getHeaderHeight() + table.getItemHeight() : table.getHeaderHeight();
    }

    private static boolean isMacVersionPrefixed()
    {
        return SystemUtils.IS_OS_MAC && SystemUtils.OS_VERSION.startsWith(macVersionPrefix);
    }
}
