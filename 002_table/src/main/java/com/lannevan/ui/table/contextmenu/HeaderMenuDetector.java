/*
 * Swaps the table's context menu on every menu-detect event. Over the header strip it installs a
 * fresh column chooser built by SelectColumnsMenu; elsewhere it restores the menu the table had at
 * the first event.
 */
package com.lannevan.ui.table.contextmenu;

import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

/**
 * Handles displaying context menus on table headers
 */
public class HeaderMenuDetector implements MenuDetectListener {

    private final DataModelTableView tableView;

    private final Table swtTable;

    private final SelectColumnsMenu columnsMenu;

    private Menu defaultMenu;

    /**
     * Kept as a separate flag because the remembered menu may itself be null.
     */
    private boolean defaultMenuKnown;

    /**
     * Create a new instance of the HeaderMenuDetector class.
     *
     * @param parent the parent view
     */
    public HeaderMenuDetector(DataModelTableView parent) {
        tableView = parent;
        swtTable = tableView.getTable();
        columnsMenu = new SelectColumnsMenu();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void menuDetected(MenuDetectEvent e) {
        // Event coordinates are display-relative, so they are mapped into the table before being
        // compared with its client area.
        Point relativePoint = Display.getCurrent().map(null, swtTable, new Point(e.x, e.y));
        Rectangle clientArea = swtTable.getClientArea();
        // The header band runs from the client area's top for the header height, within the client
        // area's width.
        boolean isHeaderRegion = clientArea.y <= relativePoint.y
            && relativePoint.y < clientArea.y + swtTable.getHeaderHeight()
            && (clientArea.x <= relativePoint.x && relativePoint.x < clientArea.x + clientArea.width);
        Menu currentMenu = swtTable.getMenu();
        if (!this.defaultMenuKnown) {
            this.defaultMenu = currentMenu;
            this.defaultMenuKnown = true;
        }

        // A menu built on an earlier header event is disposed before it is replaced.
        if (currentMenu != this.defaultMenu) {
            currentMenu.dispose();
        }

        if (isHeaderRegion) {
            currentMenu = columnsMenu.createMenu(swtTable, this.tableView);
            swtTable.setMenu(currentMenu);
            // With debugMode off, the column menu stays installed. With it on, control falls
            // through and the default menu is put back.
            if (!TableContextMenu.debugMode) {
                return;
            }
        }

        swtTable.setMenu(this.defaultMenu);

    }
}
