/*
 * Renders HostSettings as table rows and lets the user save a host's ShellDataSource through the
 * DataSourceActions context. Saving can start from a double-click, a per-row connect icon or a
 * context-menu item. The constructor adds all columns before any row exists. setEntries copies and
 * sorts the hosts, disposes the icon controls from the previous fill, then adds one row and one
 * editor-hosted icon label per host. The context menu can also remove a host: it filters the
 * session's host list by logical equivalence and passes the reduced list back with the current
 * filter text.
 */
package com.lannevan.ui.c.d.d.a;

import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.comparators.DataSourceComparator;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.table.AbstractTable;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.datasource.actions.DataSourceActions;
import com.lannevan.ui.importer.HostSettings;
import com.lannevan.ui.c.d.c.TabItemHostModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ImportHostTable extends AbstractTable {

    final DataSourceActions context;
    /**
     * Six strings computed once at class load. Index 0 is not a header; rows use it as the auth
     * text for password hosts. fillRows uses the rest in the order 1, 3, 4, 5, 2.
     */
    private static final String[] columnTitles = {
            decodeTitle(""),
            decodeTitle(""),
            decodeTitle(""),
            decodeTitle(""),
            decodeTitle(""),
            decodeTitle("")
    };
    /**
     * Icon labels positioned over rows by TableEditor. They are children of the table, not of the
     * items, so removeAll does not dispose them and setEntries must.
     */
    private final List<Control> controls = new ArrayList<>();

    // XOR-decodes a column title at class load
    private static String decodeTitle(String encoded) {
        // Each char is XORed with a mask that cycles through five values by index modulo 5.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 16;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 107;
                    break;
                default:
                    mask = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public ImportHostTable(Composite parent, DataSourceActions context) {
        // SINGLE selection means getSelection holds at most one item, which is why the handlers
        // read only items[0].
        super(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        this.context = context;
        this.getTable().setHeaderVisible(true);
        this.fillRows();
        this.configureTable();
        this.addContextMenu();
        this.bindSelectionListener();
    }

    @Override
    protected void fillRows() {

        // The first column has no title, a fixed 30 px width and cannot be resized; every row puts
        // an empty string in it.
        addColumn("", 30, SWT.LEFT).setResizable(false);
        addColumn(columnTitles[1], 150, SWT.LEFT);
        addColumn(columnTitles[3], 50, SWT.LEFT);
        addColumn(columnTitles[4], 100, SWT.LEFT);
        addColumn(columnTitles[5], 150, SWT.LEFT);
        addColumn(columnTitles[2], 150, SWT.LEFT);
    }

    @Override
    protected void configureTable() {
    }

    private void addContextMenu() {
        ImportMenu menu = new ImportMenu(this.getTable());
        this.getTable().setMenu(menu.getMenu());
    }

    private void bindSelectionListener() {
        getTable().addListener(SWT.MouseDoubleClick, event -> {
            TableItem[] items = getTable().getSelection();
            // Acts only on rows whose data is a ShellDataSource; rows with other data are ignored.
            if (items.length > 0 && items[0].getData() instanceof ShellDataSource) {
                context.saveDataSource((ShellDataSource) items[0].getData());
            }
        });
    }

    public void setEntries(List<HostSettings> hosts) {
        // Sorting works on a copy, so the caller's list keeps its order.
        List<HostSettings> hostList = new ArrayList<>(hosts);
        getTable().removeAll();
        // Labels from the previous fill are disposed before the list is cleared; clearing first
        // would leave them orphaned on the table.
        controls.forEach(Control::dispose);
        controls.clear();
        sortEntries(hostList);

        for (HostSettings host : hostList) {
            List<String> row = new ArrayList<>();
            row.add("");
            row.add(host.getHost());
            // String concatenation turns the port into its decimal text, so a port of 22 becomes
            // "22".
            row.add(host.getPort() + "");
            row.add(host.getUsername());
            // Password hosts show columnTitles[0] in the auth column; key-based hosts show their
            // key path.
            row.add(host.usesPassword() ? columnTitles[0] : host.getKeyPath());
            row.add(host.getDescription());

            addRow(row.toArray(new String[row.size()]), host);
        }
        // Runs after all rows are added, so the last column's width fits its content.
        packLastColumn();
    }

    private void sortEntries(List<HostSettings> hosts) {
        // An empty list is returned unchanged.
        if (hosts.isEmpty()) return;

        final DataSourceComparator comparator = new DataSourceComparator();
        Collections.sort(hosts, new Comparator<HostSettings>() {
            @Override
            public int compare(HostSettings o1, HostSettings o2) {
                // Hosts are ordered by their ShellDataSource forms. toDataSource runs twice per
                // comparison, so a sort converts each host many times.
                return comparator.compare(o1.toDataSource(), o2.toDataSource());
            }
        });
    }

    public void addRow(String[] row, HostSettings host) {
        ShellDataSource dataSource = host.toDataSource();
        // The same ShellDataSource is passed to the row and captured by the icon's click handler,
        // so both refer to one object per host.
        TableItem tableItem = addRow(row, dataSource);
        setRowImage(tableItem, host);
        addEditor(tableItem, dataSource);
    }

    private void setRowImage(TableItem tableItem, HostSettings host) {
        // Column 5 is the last column; it shows a password or key image to match the row's auth
        // text.
        tableItem.setImage(5, host.usesPassword() ? ImageConstants.PASSWORD : ImageConstants.KEY);
    }

    private void addEditor(TableItem tableItem, ShellDataSource dataSource) {
        TableEditor editor = new TableEditor(getTable());
        // Minimum sizes keep the icon label visible even when the cell is narrower or shorter.
        editor.minimumWidth = 30;
        editor.minimumHeight = 19;
        editor.horizontalAlignment = SWT.LEFT;
        Control image = createIconLabel(tableItem);
        attachClickHandler(image, dataSource);
        // The label sits in column 1 of this row and is recorded in controls, so the next
        // setEntries disposes it.
        editor.setEditor(image, tableItem, 1);
        controls.add(image);
    }

    private Control createIconLabel(TableItem tableItem) {
        // The icon variant is chosen by the running OS.
        Image icon = SystemUtils.IS_OS_MAC ? ImageConstants.CONNECT_MAC : ImageConstants.CONNECT;
        CLabel labelIcon = new CLabel(getTable(), SWT.NONE);
        labelIcon.setBackground(ColorPalette.getColor(SWT.COLOR_WHITE));
        labelIcon.setImage(icon);
        return labelIcon;
    }

    private void attachClickHandler(final Control control, final ShellDataSource source) {
        UIUtils.setHandCursorOnHover(control);
        control.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Only the primary button saves; other buttons are ignored.
                if (e.button == 1) {
                    context.saveDataSource(source);
                }
            }
        });
    }

    private void packLastColumn() {
        TableColumn[] columns = getTable().getColumns();
            // getColumns is never empty here, because fillRows adds six columns in the constructor
            // before any row is packed.
            columns[columns.length - 1].pack();
    }


    private class ImportMenu extends TableContextMenu {
        /**
         * Text of the connect item, computed once in the static block below.
         */
        private static final String menuLabel;

        static {
            // XOR-decoded at class load
            char[] chars = "".toCharArray();
            // Each char is XORed with one of five masks picked by its index modulo 5.
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            menuLabel = new String(chars).intern();
        }

        public ImportMenu(Table table) {
            super(table);
            final MenuItem connectItem = new MenuItem(getMenu(), SWT.PUSH);
            connectItem.setText(menuLabel);
            connectItem.setImage(ImageConstants.CONNECT);
            connectItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // table is the same table passed to super, so this reads the menu owner's
                    // selection.
                    TableItem[] items = table.getSelection();
                    if (items.length > 0) {
                        Object data = items[0].getData();
                        if (data instanceof ShellDataSource) {
                            ImportHostTable.this.context.saveDataSource((ShellDataSource) data);
                        }
                    }
                }
            });
            createDeleteItem();
            createCopyItem();
        }

        /** Item that drops the selected host from the hosts offered for import. */
        private void createDeleteItem() {
            final MenuItem deleteItem = new MenuItem(getMenu(), SWT.PUSH);
            deleteItem.setText("Remove from the list");
            deleteItem.setImage(ImageConstants.REMOVE_ICON);
            deleteItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    TableItem[] items = ImportHostTable.this.getTable().getSelection();
                    if (items.length > 0 && items[0].getData() instanceof ShellDataSource) {
                        // Removal compares logical-equivalence keys rather than identity, so every
                        // host equivalent to the selected one is dropped, including duplicates.
                        Object removed = ((ShellDataSource) items[0].getData()).getLogicallyEquivalentComparable();
                        TabItemHostModel hosts = context.getView();
                        // The current filter text is passed back unchanged, so the filter still
                        // applies to the reduced list.
                        hosts.setHostsAndFilter(hosts.getHosts().stream()
                                .filter(host -> !host.toDataSource().getLogicallyEquivalentComparable().equals(removed))
                                .collect(Collectors.toList()), hosts.getFilterText());
                    }
                }
            });
        }
    }
}
