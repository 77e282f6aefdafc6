/*
 * Column visibility for the result table, read and written by field. hiddenColumns holds column
 * names as plain strings. The three flags default to false, so by default no column is hidden and
 * presortColumns is off.
 */
package com.lannevan.core.api.preferences;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** Result table columns the user hid. */
@XmlAccessorType(XmlAccessType.FIELD)
public class VisibleColumnsPreferences {

    private List<String> hiddenColumns = new ArrayList<>();
    private boolean hideHostColumn;
    private boolean hidePathColumn;
    private boolean presortColumns;

    /**
     * Returns the live list, so callers may add or remove names in place.
     */
    public List<String> getHiddenColumns() {
        return hiddenColumns;
    }

    public void setHiddenColumns(List<String> hiddenColumns) {
        // Replaces the list reference itself, so a list passed in here is shared with the caller,
        // and null is stored as given.
        this.hiddenColumns = hiddenColumns;
    }

    public boolean isHideHostColumn() {
        return hideHostColumn;
    }

    public void setHideHostColumn(boolean hideHostColumn) {
        this.hideHostColumn = hideHostColumn;
    }

    public boolean isHidePathColumn() {
        return hidePathColumn;
    }

    public void setHidePathColumn(boolean hidePathColumn) {
        this.hidePathColumn = hidePathColumn;
    }

    public boolean isPresortColumns() {
        return presortColumns;
    }

    public void setPresortColumns(boolean presortColumns) {
        this.presortColumns = presortColumns;
    }
}
