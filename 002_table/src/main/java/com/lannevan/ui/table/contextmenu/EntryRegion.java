package com.lannevan.ui.table.contextmenu;

import org.eclipse.jface.text.IRegion;

import com.lannevan.ui.table.data.model.TableRow;

/**
 * Represents a text region that corresponds to a table row
 */
public class EntryRegion implements IRegion {

    private int offset;
    private final int length;
    private final int index;
    private final TableRow row;
    private boolean selected;

    /**
     * Creates a new EntryRegion
     * 
     * @param offset The character offset in the text
     * @param length The length of the region in characters
     * @param row The table row this region represents
     * @param index The index of this region
     */
    public EntryRegion(int offset, int length, TableRow row, int index) {
        this.offset = offset;
        this.length = length;
        this.row = row;
        this.index = index;
    }

    /**
     * Sets the selection state of this region
     * 
     * @param selected Whether the region is selected
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns whether this region is selected
     * 
     * @return true if the region is selected, false otherwise
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the index of this region
     * 
     * @return The region index
     */
    public int getIndex() {
        return index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOffset() {
        return offset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLength() {
        return length;
    }

    /**
     * Shifts the offset of this region by the specified amount
     * 
     * @param shiftAmount The amount to shift the offset by
     */
    public void shiftOffset(int shiftAmount) {
        offset = offset + shiftAmount;
    }

    /**
     * Returns the table row this region represents
     * 
     * @return The table row
     */
    public TableRow getRow() {
        return row;
    }

}
