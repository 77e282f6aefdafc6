package com.lannevan.ui.table.contextmenu;

/**
 * A column of the result table: its name (also its header), default width and SWT alignment.
 */
public class ColumnDescriptor {

    private final String name;

    private final int width;

    private final int alignment;

    public ColumnDescriptor(final String name, final int width, final int alignment) {
        this.name = name;
        this.width = width;
        this.alignment = alignment;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getAlignment() {
        return alignment;
    }
}
