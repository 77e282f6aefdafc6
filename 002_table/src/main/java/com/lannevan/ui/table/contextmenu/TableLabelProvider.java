package com.lannevan.ui.table.contextmenu;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;

import com.lannevan.ui.table.data.model.TableRow;

/**
 * LabelProvider for the table viewer.
 */
public interface TableLabelProvider extends ILabelProvider {
    
    /**
     * Gets the columns.
     *
     * @return List of columns
     */
    List<ColumnDescriptor> getColumns();

    /**
     * Gets the hidden columns.
     *
     * @return List of hidden columns
     */
    List<ColumnDescriptor> getHiddenColumns();
    
    /**
     * Gets the number of columns.
     *
     * @return The column count
     */
    int getColumnCount();
    
    /**
     * Gets the color for a specific row.
     *
     * @param row The row to get color for
     * @param selected Whether the row is selected
     * @return The color of the row
     */
    Color getRowColor(TableRow row, boolean selected);
    
    /**
     * Formats the value for display.
     *
     * @param value The value to format
     * @return The formatted value
     */
    String formatValue(String value);

}
