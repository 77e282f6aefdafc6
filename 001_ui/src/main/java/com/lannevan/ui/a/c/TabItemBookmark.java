/*
 * Builds a tab in a CTabFolder that lists bookmark entries in a sortable, multi-select table whose
 * input is the observable entry list of the tab model's BookmarkModel. The constructor stores the
 * models, then builds the content (message bar, four-column table, mini search bar, context menu)
 * and registers listeners, and dispose removes those same listeners before disposing the model,
 * search bar and tab item. Opening a bookmark, by double-click or the menu, turns a cloned entry
 * into a new TabItemSearchModel added to the combined view's tab folder. Deleting, by the Delete
 * key or the menu, passes every selected entry to the shared BookmarkControllerImpl in one call.
 * Column headers, menu text and the status message come from the static labels array filled when
 * the class loads.
 */
package com.lannevan.ui.a.c;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.bookmark.BookmarkControllerImpl;
import com.lannevan.ui.bookmark2.BookmarkEntryModel;
import com.lannevan.ui.bookmark2.BookmarkModel;
import com.lannevan.ui.bookmark2.TabItemBookmarkModel;
import com.lannevan.ui.table.sort.ColumnSorter;
import com.lannevan.ui.table.sort.label.ResultLabelProvider;
import com.lannevan.ui.labels.ColorPalette;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.minisearch.MiniSearchComposite;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.table2.ColumnResizeAdapter;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.debug.ItemModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The tab item showing the bookmarks table, with a mini search bar and a
 * context menu to open or delete bookmarks.
 */
public class TabItemBookmark extends BaseTabItem {

    /** Data model */
    private final TabItemBookmarkModel model;

    /** Bookmarks shown in the table */
    private final BookmarkModel bookmarks;

    /** Table of bookmarks */
    TableViewer table;

    /** Column sorter */
    ColumnSorter sorter;

    /** Mini search */
    MiniSearchComposite searchBar;

    // Listeners
    private IDoubleClickListener doubleClickListener;
    /**
     * Listeners are kept in fields, like the double-click listener above, so dispose can remove
     * the same instances that bindListeners registered.
     */
    private KeyListener keyListener;
    private IListChangeListener listChangeListener;
    private Listener measureListener;
    private ControlAdapter controlListener;

    // Flag toggled together with AbstractItemModel.equalityToggle
    public static boolean debugging;

    // ----------------------------------------------------
    // Construction
    // ----------------------------------------------------

    /**
     * Creates a new bookmark tab item in a Composite positioned at the end of a
     * tab folder.
     */
    public TabItemBookmark(final CTabFolder folder, final TabItemBookmarkModel tabModel, final int style) {
        // Passing the current item count as the index appends the new tab after all existing ones.
        this(folder, tabModel, style, folder.getItemCount());
    }

    /**
     * Creates a new bookmark tab item in a Composite.
     */
    public TabItemBookmark(final CTabFolder folder, final TabItemBookmarkModel tabModel, final int style, final int index) {
        super(folder, style, index);
        setActive(true); // new tabs are always active

        // misc.
        setImage(ImageConstants.BOOKMARK_TAB_ICON);
        // Both model fields must be set before buildContent runs, because createTable uses
        // bookmarks as the table input and bindListeners registers on its entry list.
        model = tabModel;
        bookmarks = tabModel.getBookmark();
        setText(tabModel.getName());

        // Tab's content
        setControl(buildContent(folder));
        // Both flags are static, so each construction flips the one debugging value shared by
        // every bookmark tab, and dispose folds it back into AbstractItemModel.equalityToggle.
        debugging ^= AbstractItemModel.equalityToggle; // branch toggle
    }

    // ----------------------------------------------------
    // Content
    // ----------------------------------------------------

    /**
     * Creates and returns the content of this tab.
     */
    private Composite buildContent(final CTabFolder folder) {

        // Composite 1
        final var composite = new Composite(folder, SWT.NONE);
        // This plain GridLayout is replaced by the one GridLayoutFactory applies below, which
        // keeps SWT default spacing but sets zero margins.
        composite.setLayout(new GridLayout());
        GridDataFactory.fillDefaults()
                .grab(true, true)
                .applyTo(composite);
        GridLayoutFactory.swtDefaults()
                .margins(0, 0)
                .applyTo(composite);
        composite.setBackground(ColorPalette.getColor(1));

        // Message bar
        {
            // The message bar is created before composite2, so in the one-column grid it sits
            // above the table area.
            createMessageBar(composite);
        }

        // Composite 2
        final var composite2 = new Composite(composite, SWT.NONE);
        GridLayoutFactory.swtDefaults()
                .margins(0, 0)
                .applyTo(composite2);
        GridDataFactory.fillDefaults()
                .grab(true, true)
                .span(0, 0)
                .applyTo(composite2);
        composite2.setBackground(ColorPalette.getColor(1));

        // Table
        {
            createTable(composite2);
            // The search bar takes the viewer, so it can only be built after createTable has
            // assigned the table field.
            searchBar = new MiniSearchComposite(table);
        }

        // Add listeners
        bindListeners();
        // Refresh, striping and packing run after the listeners are attached, so the initial rows
        // get the custom row height and columns are resized to their content instead of keeping
        // the fixed 100-pixel width from addColumn.
        table.refresh();
        UIUtils.stripeRows(table.getTable());
        Arrays.stream(table.getTable()
                .getColumns())
                .forEach(TableColumn::pack);
        return composite;
    }

    // Create the table view
    private void createTable(final Composite composite) {
        // Table
        table = new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION);
        final Table swtTable = table.getTable();
        GridDataFactory.fillDefaults()
                .grab(true, true)
                .applyTo(swtTable);
        swtTable.setHeaderVisible(true);

        // Context menu
        createContextMenu();

        // Columns
        addColumn(table, labels[6], 0);
        addColumn(table, labels[5], 1);
        addColumn(table, labels[3], 2);
        addColumn(table, labels[4], 3);
        // Only the header arrow and sort column are set here; the row order itself comes from the
        // comparator installed below.
        swtTable.setSortDirection(SWT.UP);
        swtTable.setSortColumn(swtTable.getColumn(0));

        // Sorter
        sorter = new ColumnSorter();

        // Content provider and label provider
        table.setContentProvider(new ObservableListContentProvider());
        // Because the content provider above reads an observable list, rows follow later additions
        // and removals in the entries without an explicit refresh; ResultLabelProvider supplies
        // the cell text.
        table.setLabelProvider(new ResultLabelProvider());

        // Set the sorter
        table.setComparator(sorter);

        // Input
        table.setInput(bookmarks.getEntries());

        // Enable tool tip
        ColumnViewerToolTipSupport.enableFor(table, ToolTip.NO_RECREATE);

    }

    // Create the context menu
    private void createContextMenu() {

        // Create the context menu
        final var tableMenu = new TableContextMenu(table);

        // Open bookmark
        tableMenu.addItem(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The cast assumes the viewer returns a StructuredSelection.
                final StructuredSelection selection = (StructuredSelection) table.getSelection();
                // Nothing opens unless exactly one row is selected and it is a BookmarkEntryModel,
                // so an empty or multiple selection is ignored.
                if (selection == null || selection.size() != 1 || !(selection.getFirstElement() instanceof BookmarkEntryModel)) {
                    return;
                }
                openBookmark((BookmarkEntryModel) selection.getFirstElement());
                return;
            }
        });
        tableMenu.addMenuItem();

        // Add items specific to bookmark tab
        addMenuItems(tableMenu.getMenu());

        // Copy
        tableMenu.createCopyItem();

        // Delete
        tableMenu.addDeleteItem(BookmarkControllerImpl.getInstance());

        // Set the context menu
        table.getTable()
                .setMenu(tableMenu.getMenu());

    }

    // Add the column
    private TableViewerColumn addColumn(final TableViewer tableViewer, final String name, final int columnNum) {
        final TableViewerColumn col = new TableViewerColumn(tableViewer, SWT.LEFT);
        final TableColumn column = col.getColumn();
        // Every column starts 100 pixels wide, left aligned and resizable, but cannot be dragged,
        // which keeps each column's sort index matching its visible position.
        column.setWidth(100);
        column.setText(name);
        column.setResizable(true);
        column.setMoveable(false);

        // Listener
        column.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // columnNum is captured per column, so clicking the third header calls
                // sortByColumn(2); the header arrow then takes the direction the sorter reports
                // through getStyle.
                sorter.sortByColumn(columnNum);
                tableViewer.getTable()
                        .setSortDirection(sorter.getStyle());
                tableViewer.getTable()
                        .setSortColumn(column);
                // Refresh reapplies the comparator, and stripes are redone afterwards because the
                // rows have moved.
                tableViewer.refresh();
                UIUtils.stripeRows(tableViewer.getTable());
            }
        });

        return col;
    }

    // Bind the listeners
    private void bindListeners() {

        // Open the bookmark search
        doubleClickListener = event -> {
            // Assumes a StructuredSelection whose first element is a BookmarkEntryModel; with
            // several rows selected, only the first is opened.
            openBookmark(((BookmarkEntryModel) ((StructuredSelection) event.getSelection()).getFirstElement()));
        };

        // Delete key and find shortcut
        keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                // Delete removes every selected bookmark; unless the static debugging flag is set,
                // handling stops here and the find check below is skipped.
                if (e.keyCode == SWT.DEL) {
                    deleteSelected();
                    if (!debugging)
                        return;
                }
                // MOD1 is Ctrl on most platforms and Command on macOS, so Ctrl+F or Cmd+F rebuilds
                // the mini search bar's tool items.
                if ((e.stateMask & SWT.MOD1) == SWT.MOD1 && e.keyCode == 'f') {
                    searchBar.rebuildToolItems();
                }
            }
        };

        // Row height
        measureListener = event -> event.height = event.gc.getFontMetrics()
                .getHeight() + 6;

        // Resize listener
        controlListener = new ColumnResizeAdapter(table, false);

        // Align the colors in the result table
        listChangeListener = listChangeEvent -> {
            // Runs on any change to the entries list, so stripes are recomputed after bookmarks
            // are added or removed elsewhere.
            UIUtils.stripeRows(table.getTable());
        };

        // Select all
        UIUtils.addSelectAllShortcut(table.getTable());
        
        // Add listeners
        bookmarks.getEntries()
                .addListChangeListener(listChangeListener);
        // Each registration here has a matching removal in dispose; the list listener matters
        // most, because it sits on the model's entry list rather than on the table widget.
        table.addDoubleClickListener(doubleClickListener);
        table.getTable()
                .addKeyListener(keyListener);
        // The MeasureItem listener sets every row height to the font height plus 6 pixels.
        table.getTable()
                .addListener(SWT.MeasureItem, measureListener);
        table.getTable()
                .addControlListener(controlListener);
    }

    // Add the menu items
    private void addMenuItems(final Menu menu) {
        // A separator and a push item are appended to the shared context menu; the item gets its
        // text only when the menu is about to show.
        new MenuItem(menu, SWT.SEPARATOR);
        // labels[2] serves as the image registry key for the item's icon.
        final Image i = ImageConstants.IMAGE_REGISTRY.getImage(labels[2]);
        final MenuItem delItem = new MenuItem(menu, SWT.PUSH);
        delItem.setImage(i);
        delItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                deleteSelected();
            }
        });
        // Menu detection cancels the menu while nothing is selected, so the context menu only
        // opens over at least one selected row.
        table.getTable()
                .addMenuDetectListener(e -> {
                    e.doit = false;
                    final StructuredSelection selection = (StructuredSelection) table.getSelection();
                    if (selection.size() > 0) {
                        e.doit = true;
                        delItem.setText(new StringBuilder(labels[0]).append(selection.size() > 1 ? "" : "")
                                .toString());
                    }
                });
    }

    /** Removes the selected bookmarks */
    final void deleteSelected() {
        // Assert that the selection is valid
        final ISelection selection = table.getSelection();
        // Assert.isLegal throws on a selection or element of another type; since that happens
        // before removeEntries, nothing is removed unless every selected row is a bookmark entry.
        Assert.isLegal(selection instanceof IStructuredSelection);
        final Object[] sel = ((IStructuredSelection) selection).toArray();

        // Collect the selected entries
        final List list = new ArrayList<>();
        // With no selection the array is empty and the controller receives an empty list.
        for (final Object r : sel) {
            Assert.isLegal(r instanceof BookmarkEntryModel);
            // Each entry is converted with toPojo2 so the whole batch goes to the controller in a
            // single removeEntries call.
            list.add(((BookmarkEntryModel) r).toPojo2());
        }

        // Delete bulk
        BookmarkControllerImpl.getInstance()
                .removeEntries(list);
    }

    // ----------------------------------------------------
    // Accessors
    // ----------------------------------------------------

    /** The model behind the tab */
    @Override
    public ItemModel getTabKind() {
        // Returns the tab model itself, which openBookmark also passes to StatusController to
        // attach its message to this tab.
        return model;
    }

    /** Set highlighted (does nothing) */
    @Override
    public void setHighlighted(final boolean highlighted) {
    }

    // ----------------------------------------------------
    // Mutators
    // ----------------------------------------------------

    @Override
    public void dispose() {
        // Remove listeners
        table.removeDoubleClickListener(doubleClickListener);
        // Listeners are removed first, while the table is still in place, since every removal goes
        // through table.getTable().
        table.getTable()
                .removeKeyListener(keyListener);
        bookmarks.getEntries()
                .removeListChangeListener(listChangeListener);
        table.getTable()
                .removeListener(SWT.MeasureItem, measureListener);
        table.getTable()
                .removeControlListener(controlListener);

        // dispose model as well
        model.disposeModel();

        // Dispose Find Composite
        searchBar.dispose();
        // The base class disposes the tab item only after the listeners, the model and the search
        // bar have been released.
        super.disposeTabItem();
        // Being static, debugging holds the same value for every bookmark tab when it is folded
        // into the shared AbstractItemModel flag.
        AbstractItemModel.equalityToggle ^= debugging; // branch toggle
    }

    // Open the bookmark search
    private void openBookmark(final BookmarkEntryModel bookmark) {
        // Check whether another search tab may be opened
        if (!WorkbenchUtils.canOpenSearchTab()) {
            // When no more search tabs may be opened, an info message with labels[1] is recorded
            // for this tab and no tab is created.
            StatusController.getInstance()
                    .recordEventForTab(Severity.INFO_FEEDBACK, getTabKind(), labels[1]);
            return;
        }

        // Clone new copy
        final BookmarkEntryModel bookmark2 = bookmark.cloneModel();

        // Search data model
        final TabItemSearchModel searchModel = new TabItemSearchModel();
        // Every later value is read from bookmark2, the result of cloneModel, rather than from the
        // entry shown in the table.
        searchModel.setName(bookmark2.getTabName());

        // Profiles
        final ProfilesModel profiles = searchModel.getProfiles();
        profiles.setSelectedProfile(profiles.findProfileOrWarn(bookmark2.getProfileName(), searchModel));
        searchModel.setGroupFilter(bookmark2.getGroupFilter());

        // Search tail button
        final SearchTailButtonModel sl1 = new SearchTailButtonModel();
        sl1.setText(bookmark2.getType());
        // The bookmark's type becomes the text of the search tail button; visible columns are
        // applied only after addTab, at the end of the method.
        searchModel.setSearchTailButton(sl1);

        // Add the new tab
        getCombinedView().getTabFolder()
                .addTab(searchModel);
        
        // Apply the bookmarked visible columns
        searchModel.setCustomizedVisibleColumns(bookmark2.getCustomizedVisibleColumns());
    }

    // ----------------------------------------------------
    // Labels
    // ----------------------------------------------------

    // Labels, decoded when the class is loaded
    private static final String[] labels;

    static {
        // Fills seven label slots one at a time: each pass of the outer loop transforms one
        // string, and step records which pass it is.
        String[] decoded = new String[7];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // step starts at -1, so the first finished pass lands in the default branch, which stores
        // index 0 and moves on to step 0.
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // State 0 transforms the character at pos, and state 1 checks whether every character
            // has been handled.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key repeats every five positions and is chosen by pos % 5.
                        switch (pos % 5) {
                            case 0:
                                key = 36;
                                break;
                            case 1:
                                key = 102;
                                break;
                            case 2:
                                key = 29;
                                break;
                            case 3:
                                key = 121;
                                break;
                            default:
                                key = 61;
                                break;
                        }
                        // Each character is replaced in place by its XOR with the key, then pos
                        // moves to the next one.
                        work[at] = (char) (ch ^ key);
                        pos++;
                        // limit is the string length, so for any non-empty string this inner loop
                        // ends after one character and control returns to the length check.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                // Once pos reaches the length, the transformed buffer is interned and stored at
                // index, and the switch on current picks the next slot.
                if (limit <= pos) {
                    String value = new String(buffer).intern();
                    switch (current) {
                        // Cases 0 to 4 store indices 1 to 5 and set step to the next case, so each
                        // pass advances the slot by one.
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        // Case 5 stores index 6 and only then assigns labels, so the final field
                        // is set once, after all seven slots are filled.
                        case 5:
                            target[index] = value;
                            labels = decoded;
                            break decode;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                // Some characters remain, so control goes back to transforming the next one.
                state = 0;
            }
        }
    }
}
