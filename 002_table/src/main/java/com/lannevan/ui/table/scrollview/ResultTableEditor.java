/*
 * Cell editor for scrolling result tables with the context menu turned off; all other behaviour
 * comes from ResultTableCellEditor.
 */
package com.lannevan.ui.table.scrollview;

import com.lannevan.ui.table.editor.ResultTableCellEditor;

public class ResultTableEditor extends ResultTableCellEditor {

    private static final long serialVersionUID = 1L;

    /**
     * Does nothing.
     */
    @Override
    public void showContextMenu() {
    }

}
