/*
 * Shows status entries in a sortable, striped table under a message bar on one tab. The
 * constructor sets up the tab, then createTabContents creates the message bar and the table in a
 * single composite. createTable adds the columns and binds the viewer to the status model's
 * observable entry list. It then calls createListeners, which stores each listener in a field so
 * that dispose can remove the same instances. Entry-list changes and header clicks both refresh
 * the viewer and recolour the rows by position. The shared static flags
 * MessageBarComposite.toggleState and AbstractItemModel.equalityToggle change how the loops run
 * and how the paint listener draws.
 */
package com.lannevan.ui.l.d;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.minisearch.MiniSearchComposite;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.status3.StatusEntry;
import com.lannevan.ui.status3.StatusModel;
import com.lannevan.ui.status3.StatusTabModel;
import com.lannevan.ui.table2.ColumnResizeAdapter;
import com.lannevan.ui.table2.StatusTableComparator;
import com.lannevan.ui.table.status.StatusTableHeaderMenuListener;
import com.lannevan.ui.table.status.StatusTableLabelProvider;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.debug.ItemModel;
import com.lannevan.ui.n.d.BaseTabItem;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Tab that lists status messages in a sortable table.
 */
public class TabItemStatus extends BaseTabItem {
    /**
     * Its entry list is the table input and also carries the list-change listener.
     */
    private final StatusModel statusModel;
    private TableViewer tableViewer;
    /**
     * Shared by every header's selection listener, so clicking any column re-sorts through this
     * one comparator.
     */
    StatusTableComparator sorter;
    private final StatusTabModel itemModel;
    MiniSearchComposite searchComposite;
    /**
     * Held in fields so that dispose removes exactly the listeners that createListeners added.
     */
    private KeyAdapter keyListener;
    private Listener measureListener;
    private ControlAdapter resizeListener;
    private IListChangeListener listChangeListener;
    private Listener paintListener;

    /**
     * Four column titles, used in the order 1, 0, 2, 3 by createTable.
     */
    private static final String[] tabStrings;

    static
    {
        // Uses the same scheme as the message bar with its own five-value key; the switch fills
        // slots 0 to 3 in turn, and case 2 leaves after the fourth.
        String[] tsa = new String[4];
        String[] tsb = tsa;
        int i = 0;
        String x = "".intern();
        int r1 = -1;
        decode:
        do {
        int r0 = r1;
        int[] ti = new int[5];
        ti[0] = 28;
        ti[1] = 105;
        ti[2] = 53;
        ti[3] = 34;
        ti[4] = 118;
        char[] xc = x.toCharArray();
        int n = xc.length;
        int ti_i = 0;
        while (n > ti_i)
        {
          // Each char uses key entry index mod 5.
          xc[ti_i] ^= ti[(ti_i % 5)];
          ti_i++;
        }
        String key = new String(xc).intern();
        switch (r0)
        {
        case 0: 
          tsb[i] = key;
          tsb = tsa;
          i = 2;
          x = "".intern();
          r1 = 1;
          break;
        case 1: 
          tsb[i] = key;
          tsb = tsa;
          i = 3;
          x = "".intern();
          r1 = 2;
          break;
        case 2: 
          tsb[i] = key;
          break decode;
        default: 
          tsb[i] = key;
          tsb = tsa;
          i = 1;
          x = "".intern();
          r1 = 0;
          break;
        }
      } while (true);
        tabStrings = tsa;
    }

    public TabItemStatus(CTabFolder parent, StatusTabModel tabModel, int style) {
        // Appends the tab after the folder's existing items.
        this(parent, tabModel, style, parent.getItemCount());
    }

    public TabItemStatus(CTabFolder parent, StatusTabModel tabModel, int style, int index) {
        super(parent, style, index);

        setActive(true);
        setImage(ImageConstants.STATUS_TAB_IMAGE);
        this.itemModel = tabModel;
        this.statusModel = tabModel.getModel();
        setText(itemModel.getName());
        // Runs after itemModel and statusModel are assigned, because the table reads
        // statusModel.getEntries().
        setControl(createTabContents(parent));
        // While equalityToggle is true, each tab built raises the shared toggleState, which
        // affects every message bar and this class's loops.
        if (AbstractItemModel.equalityToggle) {
            MessageBarComposite.toggleState++;
        }
    }

    private Composite createTabContents(CTabFolder parent) {
        // Fill remaining space
        Composite tabContents = new Composite(parent, SWT.NONE);
        tabContents.setLayout(new GridLayout());
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(tabContents);
        GridLayoutFactory.swtDefaults().margins(0,0).applyTo(tabContents);
        tabContents.setBackground(ColorPalette.getColor(1));

        // Created before the table, so the bar is laid out above it.
        createMessageBar(tabContents);
        createTable(tabContents);
        return tabContents;
    }

    // UI below

    /**
     * Creates the status table for this tab.
     */
    private Composite createTable(Composite parent) {
        // When toggled, the first column is packed before the bounds check
        boolean packFirst = MessageBarComposite.toggleState != 0;

        // Create parent
        Composite container = new Composite(parent, SWT.NONE);
        container.setBackground(ColorPalette.getColor(1));
        GridLayoutFactory.swtDefaults().numColumns(1).margins(0, 0).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).span(0, 0).indent(0, 0).align(SWT.FILL, SWT.FILL).applyTo(container);

        tableViewer = new TableViewer(container, SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        Table table = tableViewer.getTable();
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).span(1, 1).applyTo(table);
        table.setHeaderVisible(true);
        table.setToolTipText("");
        // The delete item routes removals through the shared StatusController.
        TableContextMenu menu = new TableContextMenu(tableViewer);
        menu.createCopyItem();
        menu.addSelectAllItem();
        menu.addDeleteItem(StatusController.getInstance());
        table.setMenu(menu.getMenu());

        // The zero-width column takes table index 0, so the four visible columns are indexes 1 to
        // 4, while the columnNum values passed to the sorter are 0 to 3.
        addHiddenColumn(tableViewer);
        addColumn(tableViewer, tabStrings[1], 0);
        addColumn(tableViewer, tabStrings[0], 1);
        addColumn(tableViewer, tabStrings[2], 2);
        addColumn(tableViewer, tabStrings[3], 3);

        tableViewer.refresh();

        // Starts on sorter column 0, which matches table column 1 marked below with a downward
        // arrow.
        sorter = new StatusTableComparator(false, 0);

        // Set table providers
        tableViewer.setContentProvider(new ObservableListContentProvider());
        tableViewer.setLabelProvider(new StatusTableLabelProvider());
        tableViewer.setComparator(sorter);
        // Set after the providers, because the content provider observes this list.
        tableViewer.setInput(statusModel.getEntries());
        table.setSortDirection(SWT.DOWN);
        table.setSortColumn(table.getColumn(1));

        // Show cell values as tooltips
        ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.RECREATE);

        refreshRowColors();
        searchComposite = new MiniSearchComposite(tableViewer);
        createListeners();

        TableColumn[] tableColumnArr = tableViewer.getTable().getColumns();
        for (int index = 0; packFirst || index < tableColumnArr.length; index++) {
            packFirst = false;
            tableColumnArr[index].pack();
        }

        tableViewer.getTable().addMenuDetectListener(new StatusTableHeaderMenuListener(tableViewer));

        return container;
    }

    /**
     * Colours rows by their current position rather than by entry, so it is called again after
     * every sort or list change. Example: row 3 gets the odd colour because 3 % 2 is 1.
     */
    final void refreshRowColors() {
        // When toggled, the first row is colored before the bounds check
        boolean runOnce = MessageBarComposite.toggleState != 0;

        Table table = tableViewer.getTable();
        for (int child = 0; runOnce || child < table.getItemCount(); child++) {
            runOnce = false;
            Color background = (child % 2) == 0 ? ColorPalette.EVEN_ROW_BACKGROUND : ColorPalette.ODD_ROW_BACKGROUND;
            TableItem item = table.getItem(child);
            item.setBackground(background);
        }
        // Redraws and refreshes the table so that the new row colours are painted.
        tableViewer.getTable().redraw();
        tableViewer.refresh();
    }

    /**
     * Adds a zero-width column that cannot be resized or moved.
     * @param viewer
     */
    private void addHiddenColumn(TableViewer viewer) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.LEFT);
        TableColumn data = column.getColumn();
        // Zero width plus no resize or move keeps this column invisible at index 0.
        data.setWidth(0);
        data.setResizable(false);
        data.setMoveable(false);
    }

    /**
     * Create a sortable column in the table
     * @param viewer
     * @param title
     * @param columnNum
     * @return the created column
     */
    private TableViewerColumn addColumn(final TableViewer viewer, String title, final int columnNum) {
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
        final TableColumn column = viewerColumn.getColumn();
        // Columns start 190 pixels wide; they are not movable, which keeps index 2 fixed for the
        // paint listener.
        column.setWidth(190);
        column.setText(title);
        column.setResizable(true);
        column.setMoveable(false);

        column.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The header arrow follows the sorter's own direction, and the rows are recoloured
                // because sorting moves them.
                sorter.toggleSortColumn(columnNum);
                int dir = sorter.getStyle();
                viewer.getTable().setSortDirection(dir);
                viewer.getTable().setSortColumn(column);
                viewer.refresh();
                refreshRowColors();
            }
        });
        return viewerColumn;
    }

    private void createListeners() {

        // Evt listeners
        keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // MOD1 is SWT's primary modifier for the platform, so the primary modifier plus
                // 'f' rebuilds the search tool items.
                if ((e.stateMask & SWT.MOD1) == SWT.MOD1) {
                    if (e.keyCode == 'f') {
                        searchComposite.rebuildToolItems();
                    }
                }
            }
        };
        measureListener = event -> {
            // Example: a 15-pixel font gives 21-pixel rows, which leaves the 3-pixel top offset
            // used when images are drawn.
            event.height = event.gc.getFontMetrics().getHeight() + 6;
        };
        paintListener = event -> {
            // When toggled, every matching image is drawn instead of only the first
            boolean drawAll = MessageBarComposite.toggleState != 0;

            // Paint status image, if necessary
            if (event.index != 2) {
                return;
            }

            Widget w = event.item;
            if (w instanceof TableItem) {
                TableItem item = (TableItem) w;
                Object data = item.getData();
                if (data instanceof StatusEntry) {
                    StatusEntry statusMessage = (StatusEntry) data;
                    Severity level = statusMessage.getLevel();
                    // INFO and INFO_FEEDBACK share the info image, and EXCEPTION reuses the error
                    // image.
                    if (level.equals(Severity.INFO) || level.equals(Severity.INFO_FEEDBACK)) {
                        event.gc.drawImage(ImageConstants.INFO_IMAGE, event.x, event.y + 3);
                        if (!drawAll) {
                            return;
                        }
                    }
                    if (level.equals(Severity.WARN)) {
                        event.gc.drawImage(ImageConstants.WARNING_IMAGE, event.x, event.y + 3);
                        if (!drawAll) {
                            return;
                        }
                    }
                    if (level.equals(Severity.ERROR)) {
                        event.gc.drawImage(ImageConstants.ERROR_IMAGE, event.x, event.y + 3);
                        if (!drawAll) {
                            return;
                        }
                    }
                    if (level.equals(Severity.EXCEPTION)) {
                        event.gc.drawImage(ImageConstants.ERROR_IMAGE, event.x, event.y + 3);
                    }
                }
            }
        };
        resizeListener = new ColumnResizeAdapter(tableViewer, true);
        listChangeListener = event -> {
            // The model's list can outlive the table, so changes are ignored after the table is
            // disposed.
            if (!tableViewer.getTable().isDisposed()) {
                tableViewer.refresh();
                refreshRowColors();
            }
        };

        UIUtils.addSelectAllShortcut(tableViewer.getTable());
        statusModel.getEntries().addListChangeListener(listChangeListener);
        tableViewer.getTable().addKeyListener(keyListener);
        tableViewer.getTable().addListener(SWT.MeasureItem, measureListener);
        tableViewer.getTable().addListener(SWT.PaintItem, paintListener);
        tableViewer.getTable().addControlListener(resizeListener);
    }

    // Other methods

    @Override
    public ItemModel getTabKind() {
        // MessageBarComposite reads this as its source and matches each entry's detail against it
        // by identity.
        return itemModel;
    }

    @Override
    public void dispose() {
        // Read before teardown; if it is non-zero, disposing the tab flips the shared
        // equalityToggle at the end.
        boolean toggled = MessageBarComposite.toggleState != 0;

        // Each removal matches a registration in createListeners; the tab model is disposed before
        // the base tab item.
        searchComposite.dispose();
        statusModel.getEntries().removeListChangeListener(listChangeListener);
        tableViewer.getTable().removeKeyListener(keyListener);
        tableViewer.getTable().removeListener(SWT.MeasureItem, measureListener);
        tableViewer.getTable().removeListener(SWT.PaintItem, paintListener);
        tableViewer.getTable().removeControlListener(resizeListener);
        itemModel.disposeModel();
        super.disposeTabItem();
        if (toggled) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }

    /**
     * Status tabs do not change their look when highlighted.
     * @param isHighlighted
     */
    @Override
    public void setHighlighted(boolean isHighlighted) {}
}
