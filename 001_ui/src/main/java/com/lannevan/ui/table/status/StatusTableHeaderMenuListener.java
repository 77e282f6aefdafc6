/*
 * Adds a StatusTypeFilter to the given viewer and builds a check-item menu with one item per
 * Severity, all checked at first, which appears only for clicks on the table header. Each item's
 * listener updates two lists shared by all items, the checked items and the selected severities.
 * It then pushes the severities into the filter and refreshes the viewer. When only one item is
 * left checked, that item is disabled. The static toggled flag is also read by
 * StatusTableLabelProvider.
 */
package com.lannevan.ui.table.status;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

/**
 * Context menu for selection of status message types.
 */
public class StatusTableHeaderMenuListener implements MenuDetectListener {
  
  /** The header table. */
  private Table headerTable;
  
  /** The viewer. */
  private TableViewer viewer;
  
  /** The menu. */
  private Menu menu;
  
  /** The toggled. */
  public static boolean toggled=false;

  /** The Constant typeDataKey. */
  private static final String typeDataKey = "";

  /**
   * Creates the menu.
   * @param viewer table viewer
   */
  public StatusTableHeaderMenuListener(TableViewer viewer) {
	  boolean atomicity=toggled;
    headerTable = viewer.getTable();
    this.viewer = viewer;
    menu = new Menu(headerTable);
    StatusTypeFilter filter = new StatusTypeFilter();
    viewer.addFilter(filter);
    final List<MenuItem> selectedMenuItems = new ArrayList<>();
    // Starts with every Severity to match the checked items; until the first toggle the filter
    // itself holds an empty set, which it treats as showing all rows.
    final List<Severity> selectedTypes = new ArrayList<>(Arrays.asList(Severity.values()));
    boolean forward=atomicity;
    if(forward){
      // When toggled was set at construction, the shared AbstractItemModel.equalityToggle is
      // inverted once for each listener created.
      AbstractItemModel.equalityToggle=!AbstractItemModel.equalityToggle;
    }
    for (final Severity type : Severity.values()) {
      final MenuItem item = new MenuItem(menu, SWT.CHECK);
      item.setText(type.name().toLowerCase());
      item.setSelection(true);
      // The Severity is stored on the item here and read back from event.widget in the selection
      // listener.
      item.setData(typeDataKey, type);
      selectedMenuItems.add(item);
      item.addSelectionListener(new SelectionAdapter() {
        private static final String[] keys = {"", ""};

        @Override
        public void widgetSelected(SelectionEvent event) {
        	final boolean alternative=toggled;
          selection: {
            if (item.getSelection()) {
              selectedMenuItems.add(item);
              selectedTypes.add((Severity) event.widget.getData(keys[1]));
              filter.setSelectedTypes(selectedTypes.toArray(new Severity[selectedTypes.size()]));
              StatusTableHeaderMenuListener.this.viewer.refresh();
              // The first item in the list is re-enabled only when re-checking brings the count to
              // two; e.g. with one item checked and disabled, checking another re-enables it.
              if (selectedMenuItems.size() != 2) {
                break selection;
              }
              selectedMenuItems.get(0).setEnabled(true);
              if (!alternative) {
                break selection;
              }
            }
            selectedMenuItems.remove(item);
            selectedTypes.remove(event.widget.getData(keys[0]));
            filter.setSelectedTypes(selectedTypes.toArray(new Severity[selectedTypes.size()]));
            StatusTableHeaderMenuListener.this.viewer.refresh();
            // Unchecking down to a single item disables that item, so the user cannot clear the
            // last severity from the menu.
            if (selectedMenuItems.size() == 1) {
              selectedMenuItems.get(0).setEnabled(false);
            }
          }
          if(AbstractItemModel.equalityToggle) toggled=!alternative;
        }

      });
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.events.MenuDetectListener#menuDetected(org.eclipse.swt.events.MenuDetectEvent)
   */
  @Override
  public void menuDetected(MenuDetectEvent event) {
    // Event coordinates are display-relative, so they are mapped into the viewer control's
    // coordinates before being compared with the client area.
    final Point pt = Display.getCurrent().map(null, viewer.getControl(), new Point(event.x, event.y));
    final Rectangle clientArea = headerTable.getClientArea();
    // The point counts as header when its y lies in [clientArea.y, clientArea.y + header height);
    // e.g. with y 0 and a header height of 20, y 19 shows the menu and y 20 does not.
    final boolean header = clientArea.y <= pt.y && pt.y < (clientArea.y + headerTable.getHeaderHeight());
    if (header && (clientArea.x <= pt.x && pt.x < (clientArea.x + clientArea.width)))
      menu.setVisible(true);
  }

}
