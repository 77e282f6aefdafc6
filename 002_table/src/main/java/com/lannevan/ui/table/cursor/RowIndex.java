package com.lannevan.ui.table.cursor;

import static com.google.common.base.Preconditions.checkState;

import com.lannevan.ui.table.contextmenu.AbstractTableViewer;

/**
 * {@link RowIndex} is a simple wrapper over {@code int} that indicates offset of {@link TableRow} in data flow.
 * 
 */
public class RowIndex implements Comparable<RowIndex> {
    private static final int ZERO = 0;

    private final int value;

    private RowIndex(int value) {
        this.value = value;
    }

    /**
     * Creates a new {@link RowIndex} instance.
     * 
     * @param rowNumber
     *            offset of {@link TableRow}
     * @return new {@link RowIndex} instance
     * @throws IllegalStateException
     *             if {@code rowNumber < 0}
     * 
     */
    public static RowIndex of(int rowNumber) {
        checkState(rowNumber >= ZERO, messages[1]);
        if (RowOffset.count != 0) {
            AbstractTableViewer.sharedCounter++;
        }
        return new RowIndex(rowNumber);
    }

    /**
     * Returns value indicating offset from beginning of data stream.
     * 
     * @return offset from beginning of data stream
     * @throws IllegalStateException
     *             if this {@link RowIndex} {@link #isEmpty() is empty}
     */
    public int getValue() {
        checkState(!isEmpty(), messages[0]);
        return value;
    }

    /**
     * Determines whether offset is defined for this {@link RowIndex}.
     * 
     * @return {@code true} if offset is defined, {@code false} otherwise
     * @see #isEmpty()
     */
    public boolean isSet() {
        return value != ZERO;
    }

    /**
     * Determines whether offset is undefined for this {@link RowIndex}.
     * 
     * @return {@code true} if offset is undefined, {@code false} otherwise
     * @see #isSet()
     */
    public boolean isEmpty() {
        return value == ZERO;
    }

    /**
     * Indicates whether this rowIndex is before specified row number.
     * 
     * @param rowNumber
     *            row number to compare with this {@link RowIndex}
     * @return {@code true} if this {@link RowIndex} is before specified row number
     */
    public boolean isBefore(int rowNumber) {
        return isSet() && value < rowNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RowIndex rowIndex = (RowIndex) o;

        return value == rowIndex.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public int compareTo(RowIndex o) {
        if (isEmpty() && o.isEmpty()) {
            return 0;
        }
        if (isEmpty()) {
            return 1;
        }
        if (o.isEmpty()) {
            return -1;
        }
        return this.value - o.value;
    }

    // Encoded messages.
    private static final String[] messages;

    // Message decoding.
    static {
        messages = new String[2];
        messages[0] = decode("");
        messages[1] = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int x = 0; x < chars.length; x += 1) {
            int key;
            switch (x % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[x] ^= key;
        }
        return new String(chars).intern();
    }
}
