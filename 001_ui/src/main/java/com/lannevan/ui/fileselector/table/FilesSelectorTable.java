/*
 * Shows the model's recent paths in a sortable four-column table inside its own FormLayout
 * container. With the SWT.CHECK style it adds a select-all checkbox over the table's corner and
 * supports checking, unchecking and reading checked rows, and those methods throw if the style is
 * absent. Clicking any column header toggles one shared sort direction, installs a PathSorter for
 * that column, and restores the checked paths afterwards. Rows are matched back by the identity of
 * their FileSystemPath data. The check methods call getText on an item before its data is read.
 */
package com.lannevan.ui.fileselector.table;

import com.google.common.base.Preconditions;
import com.lannevan.core.api.data.FileSystemPath;
import com.lannevan.ui.application.tracing.TraceLog;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.functor.view.layout.LayoutHints;
import com.lannevan.ui.c.e.b.LocationSelectionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Rows carry their FileSystemPath as item data; several methods cast it without checking.
 */
public class FilesSelectorTable extends AbstractSelectorTable implements SelectableTable {

    /**
     * One direction shared by all columns: each header click flips it, whichever column was
     * clicked.
     */
    private int sortDirection;

    /**
     * Created only when the table style includes SWT.CHECK; otherwise it stays null.
     */
    private Button selectAllButton;

    /**
     * Header texts by index: 0 name, 1 name header used on Windows with check style, 2 modified
     * date, 3 type, 4 size.
     */
    private static final String[] columnTitles = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };
    boolean checkable = true;

    public FilesSelectorTable(Composite parent, int tableStyle, LocationSelectionModel model) {
        // The base class receives a fresh FormLayout container as parent, which getContainer later
        // returns.
        super(createTableContainer(parent), tableStyle, model);
        // Starts from the table's own sort direction so that the first header click flips it.
        sortDirection = getTable().getSortDirection();
        initialize(true);
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Same scheme as the icon provider, with a different set of five keys.
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Composite getContainer() {
        // The container made by createTableContainer, which also holds the select-all checkbox.
        return getTable().getParent();
    }

    @Override
    public void checkAll() {
        // Throws IllegalStateException when the table lacks SWT.CHECK.
        Preconditions.checkState(hasCheckStyle());

        int itemCount = getTable().getItemCount();
        // On an empty table nothing changes, including the select-all checkbox.
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                TableItem tableItem = getTable().getItem(i);
                // With a virtual table, asking for the text makes SWT populate the item, so
                // getData below is set; the text itself is unused.
                tableItem.getText();

                // Do not check any directories or files that cannot be read
                if (isItemReadable(tableItem)) {
                    tableItem.setChecked(true);
                }
            }

            // Selection is separate from checking: every row is selected, including unreadable
            // rows left unchecked.
            getTable().selectAll();
            selectAllButton.setSelection(true);
        }
    }

    private boolean isItemReadable(TableItem tableItem) {
        // Throws ClassCastException if the item data is not a FileSystemPath.
        return ((FileSystemPath) tableItem.getData()).isReadable();
    }

    @Override
    public void uncheckAll() {
        Preconditions.checkState(hasCheckStyle());

        int itemCount = getTable().getItemCount();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                getTable().getItem(i).setChecked(false);
            }

            getTable().deselectAll();
            selectAllButton.setSelection(false);
        }
    }

    @Override
    public List<FileSystemPath> getCheckedPaths() {
        List<FileSystemPath> paths = new ArrayList<>();
        for (TableItem tableItem : getTable().getItems()) {
            if (tableItem.getChecked()) {
                FileSystemPath fsPath = (FileSystemPath) tableItem.getData();
                paths.add(fsPath);
            }
        }
        return paths;
    }

    /**
     * Get the path of the item at the specified index
     *
     * @param pathIndex Index of path
     * @return The path stored in the table item
     */
    public FileSystemPath getPathAt(final int pathIndex) {
        // Populates the item first, as in checkAll; getItem throws IllegalArgumentException for an
        // index outside the table.
        getTable().getItem(pathIndex).getText();

        Object data = getTable().getItem(pathIndex).getData();
        // A row whose data is still null throws NullPointerException.
        Preconditions.checkNotNull(data);
        return (FileSystemPath) data;
    }

    @Override
    public void setCheckedPaths(List<FileSystemPath> selectedPaths) {
        TraceLog.enter(selectedPaths);
        if (selectedPaths != null) {
            List<TableItem> selectedItems = new ArrayList<>();
            for (int i = 0; selectedPaths.size() > 0 && i < getTable().getItemCount(); i++) {
                TableItem item = getTable().getItem(i);
                item.getText();

                for (FileSystemPath selectedPath : selectedPaths) {
                    if (item.getData() == selectedPath) {
                        item.setChecked(true);
                        selectedItems.add(item);
                        break;
                    }
                }
            }
            getTable().setSelection(selectedItems.toArray(new TableItem[selectedItems.size()]));
        }
        TraceLog.exitVoid();
    }

    @Override
    public boolean hasCheckedItems() {
        Preconditions.checkState(hasCheckStyle());

        // Stops at the first checked row.
        for (int i = 0, n = getTable().getItemCount(); i < n; i++) {
            if (getTable().getItem(i).getChecked()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSelectAllChecked(boolean selected) {
        TraceLog.enter(selected);
        // Changes only the checkbox itself; no rows are checked or unchecked.
        selectAllButton.setSelection(selected);
        TraceLog.exitVoid();
    }

    public void addSelectAllListener(SelectionListener listener) {
        // Lets callers react when the user toggles the select-all checkbox.
        selectAllButton.addSelectionListener(listener);
    }

    /**
     * Returns the viewer's current sorter
     */
    public PathSorter getSorter2() {
        // Null when no sorter is set; throws ClassCastException if a different sorter type was
        // set.
        return (PathSorter) getViewer().getSorter();
    }

    /**
     * Set the sorter so the GUI remembers the current sort
     *
     * @param sorter A sorter to use
     */
    public void setSorter2(PathSorter sorter) {
        TraceLog.enter(sorter);

        getViewer().setSorter(sorter);

        // The header whose text equals the sorter's column name gets the sort indicator. If no
        // header matches, the previous sort column stays marked.
        for (TableColumn column : getTable().getColumns()) {
            if (sorter.getColumn().equals(column.getText())) {
                getTable().setSortColumn(column);
                break;
            }
        }

        getTable().setSortDirection(sorter.getDirection());
        TraceLog.exitVoid();
    }

    /**
     * @param checkable Whether items in the table can be drawn as checked
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Attached to every column header; each instance updates the outer table's shared state.
     */
    private class SortableListener implements Listener {

        @Override
        public void handleEvent(Event e) {
            TableColumn column = (TableColumn) e.widget;
            // Example: with UP stored, a click on any header sorts DOWN, even when another column
            // was sorted before.
            sortDirection = (sortDirection == SWT.UP) ? SWT.DOWN : SWT.UP;

            // Checks belong to table rows, so they are read before re-sorting and reapplied by
            // path afterwards.
            List<FileSystemPath> paths = Collections.emptyList();
            if (hasCheckStyle()) {
                paths = getCheckedPaths();
            }

            setSorter2(new PathSorter(column.getText(), sortDirection));
            setCheckedPaths(paths);
        }

    }

    @Override
    protected void populateTable() {
        // The model's recent paths become the rows, one row per element.
        getViewer().setContentProvider(new ArrayContentProvider());
        getViewer().setInput(getModel().getRecentPaths());
    }

    @Override
    protected void buildLayout() {
        // NO_RECREATE keeps the same tooltip window and moves it between cells.
        ColumnViewerToolTipSupport.enableFor(getViewer(), ToolTip.NO_RECREATE);

        if (hasCheckStyle()) {
            selectAllButton = new Button(getTable().getParent(), SWT.CHECK);

            FormData selectAllButtonFormData = new FormData();

            Point selectAllButtonSize = LayoutHints.getCheckboxSize();
            Point selectAllButtonMargins = LayoutHints.getCheckboxMargins();
            // Both attachments use the table's top-left corner plus the checkbox margins, so the
            // checkbox sits over the table's corner.
            selectAllButtonFormData.top = new FormAttachment(getTable(), selectAllButtonMargins.y, SWT.TOP);
            selectAllButtonFormData.left = new FormAttachment(getTable(), selectAllButtonMargins.x, SWT.LEFT);
            selectAllButtonFormData.width = selectAllButtonSize.x;
            selectAllButtonFormData.height = selectAllButtonSize.y;

            selectAllButton.setLayoutData(selectAllButtonFormData);
            // Raises the checkbox in z-order so that the table does not cover it.
            selectAllButton.moveAbove(getTable());
        }

        FormData tableFormData = new FormData();
        // The table fills its container from 0% to 100% on every side.
        tableFormData.top = new FormAttachment(0);
        tableFormData.bottom = new FormAttachment(100);
        tableFormData.left = new FormAttachment(0);
        tableFormData.right = new FormAttachment(100);
        getTable().setLayoutData(tableFormData);

        TableViewerColumn name = createColumn(columnTitles[0], 250);
        if (hasCheckStyle()) {
            // With check style, Windows shows a text header on the name column; other platforms
            // show an image header.
            if (SystemUtils.IS_OS_WINDOWS) {
                name.getColumn().setText(columnTitles[1]);
            } else {
                name.getColumn().setImage(ImageConstants.CHECK_COLUMN_HEADER);
            }
        }
        name.getColumn().addListener(SWT.Selection, new SortableListener());
        // The name column's labels come from a provider that is given both the table and the
        // model.
        name.setLabelProvider(new FilePathColumnLabelProvider(getTable(), getModel()));

        TableViewerColumn dateModified = createColumn(columnTitles[2], 110);
        dateModified.getColumn().addListener(SWT.Selection, new SortableListener());
        dateModified.setLabelProvider(new ModifiedTimeLabelProvider());

        TableViewerColumn type = createColumn(columnTitles[3], 60);
        type.getColumn().addListener(SWT.Selection, new SortableListener());
        type.setLabelProvider(new TypeLabelProvider());

        TableViewerColumn size = createColumn(columnTitles[4], 60);
        size.getColumn().addListener(SWT.Selection, new SortableListener());
        size.setLabelProvider(new SizeLabelProvider());

        // Keeps the selection highlight from being drawn when items are erased
        if (SystemUtils.IS_OS_WINDOWS && false) {
            getTable().addListener(SWT.EraseItem, new Listener() {
                public void handleEvent(Event event) {
                    event.detail &= ~SWT.SELECTED;
                    if (FilesSelectorTable.this.checkable == false) {
                        event.detail &= ~SWT.CHECK;
                    }
                }
            });
        }
    }

    private static Composite createTableContainer(Composite parent) {
        // Static because it runs before the super constructor; FormLayout is needed for the
        // FormData set in buildLayout.
        Composite tableContainer = new Composite(parent, SWT.NONE);
        tableContainer.setLayout(new FormLayout());
        // Grabs extra space in both directions, which takes effect when the parent uses a
        // GridLayout.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tableContainer);
        return tableContainer;
    }

    private boolean hasCheckStyle() {
        // The check-related methods depend on this bit of the style passed to the constructor.
        return (getTableStyle() & SWT.CHECK) != 0;
    }

}
