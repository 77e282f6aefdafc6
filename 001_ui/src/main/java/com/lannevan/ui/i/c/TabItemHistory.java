/*
 * Builds a tab that lists saved history entries in a sortable, striped, multi-select table, with a
 * context menu, a mini search bar and tooltips. The constructor sets the presenter and history
 * model first, then builds the widgets, which bind to the model's observable entry list.
 * Double-clicking a row, or choosing the first context menu item, rebuilds a search setup from
 * that entry and opens it as a new search tab. Unless tab opening is refused, in which case a
 * status message is recorded instead. Listeners are kept in fields so that dispose can remove the
 * same instances. Header and status texts come from a static labels array filled once by the
 * class's static initializer.
 */
package com.lannevan.ui.i.c;

import com.lannevan.ui.shared.util.ColorUtils;
import com.lannevan.ui.labels.UIUtils;
import com.lannevan.ui.labels.WorkbenchUtils;
import com.lannevan.ui.minisearch.MiniSearchComposite;
import com.lannevan.ui.table.TableContextMenu;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.history.impl.HistoryControllerImpl;
import com.lannevan.ui.i.b.HistoryEntryModel;
import com.lannevan.ui.i.b.HistoryModel;
import com.lannevan.ui.i.b.TabItemHistoryModel;
import com.lannevan.ui.table.sort2.ColumnSorter;
import com.lannevan.ui.table.label.TooltipLabelProvider;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.table2.ColumnResizeAdapter;
import com.lannevan.ui.n.d.BaseTabItem;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.core.api.status.Severity;

import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Tab item whose table rows are history entries; its model and listeners live for the tab's
 * lifetime and are released in dispose.
 */
public class TabItemHistory extends BaseTabItem
{
    /**
     * The presenter for this tab's model
     */
    private final TabItemHistoryModel presenter;

    /**
     * The table's model object
     */
    private final HistoryModel historyModel;

    /**
     * The table
     */
    TableViewer historyTable;

    /**
     * The table's sorter
     */
    ColumnSorter sorter;

    /**
     * The search composite
     */
    MiniSearchComposite searchComposite;

    /**
     * The list change listener
     */
    private IListChangeListener listChangeListener;

    /**
     * The double click listener
     */
    private IDoubleClickListener doubleClickListener;

    /**
     * The key listener
     */
    private KeyAdapter keyListener;

    /**
     * The control listener
     */
    private ControlAdapter controlListener;

    /**
     * Static, so shared by every instance; the constructor may set it and dispose reads it.
     */
    public static boolean busy;

    /**
     * Creates a new tab item at the end of the tab folder
     * 
     * @param tabFolder The parent tab folder
     * @param tabItemPresenter The presenter for this tab
     * @param styles The SWT styles
     */
    public TabItemHistory(CTabFolder tabFolder, TabItemHistoryModel tabItemPresenter, int styles)
    {
        // Passing the current item count as the position places the new tab after every existing
        // tab.
        this(tabFolder, tabItemPresenter, styles, tabFolder.getItemCount());
    }

    /**
     * Creates a new active tab item
     * 
     * @param tabFolder The parent tab folder
     * @param tabItemPresenter The presenter for this tab
     * @param styles The SWT styles
     * @param tabPosition The tab position
     */
    public TabItemHistory(CTabFolder tabFolder, TabItemHistoryModel tabItemPresenter, int styles, int tabPosition)
    {
        super(tabFolder, styles, tabPosition);
        
        // Reads busy before any construction so the later check uses the value from before this
        // tab existed.
        boolean equalityBoolean = busy;
        
        setActive(true);

        setImage(ImageConstants.HISTORY_ICON);

        // The presenter and history model must be set before createTabContent, because bindTable
        // and registerListeners read historyModel.
        presenter = tabItemPresenter;
        historyModel = presenter.getHistory();

        setText(presenter.getName());
        setControl(createTabContent(tabFolder));
        
        // When the toggle is on, busy becomes the negation of the value read at the start,
        // whatever the tab construction did meanwhile.
        if (AbstractItemModel.equalityToggle)
        {
        	busy = !equalityBoolean;
        }
    }

    /**
     * Creates the content of this tab
     * @param tabFolder
     */
    private Composite createTabContent(CTabFolder tabFolder)
    {
        Composite composite = new Composite(tabFolder, SWT.NONE);
        composite.setLayout(new GridLayout());
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        // Zero margins so the message bar and table sit flush against the tab edges.
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(composite);
        composite.setBackground(ColorUtils.getColor(SWT.COLOR_WHITE));
        // The message bar is created first, so the grid layout places it above the table area.
        createMessageBar(composite);

        createTableArea(composite);
        return composite;
    }
    
    /**
     * Creates the table and search composite
     * @param composite
     */
    private void createTableArea(Composite composite)
    {
        Composite tableComposite = new Composite(composite, SWT.NONE);
        GridLayoutFactory.swtDefaults().margins(0, 0).applyTo(tableComposite);
        GridDataFactory.fillDefaults().grab(true, true).span(0, 0).applyTo(tableComposite);
        tableComposite.setBackground(ColorUtils.getColor(SWT.COLOR_WHITE));

        // The table must exist before the search composite and listeners, since both take
        // historyTable.
        createTable(tableComposite);
        
        searchComposite = new MiniSearchComposite(historyTable);

        registerListeners();
        // Stripes the rows already present; later changes are restriped by the list listener and
        // header clicks.
        UIUtils.stripeRows(historyTable.getTable());
    }

    /**
     * Creates the table viewer for displaying the history 
     * @param composite
     */
    private void createTable(Composite composite)
    {
        // MULTI allows several selected rows, but the context menu search acts only on a single
        // selection.
        historyTable = new TableViewer(composite, SWT.FULL_SELECTION | SWT.MULTI);

        Table table = historyTable.getTable();
        GridDataFactory.fillDefaults().grab(true, true).applyTo(table);
        
        table.setHeaderVisible(true);
        
        // Order matters: columns must exist before binding so the label provider has columns to
        // fill, and before initSortIndicator, which reads column 0.
        createContextMenu();
        createColumns();   
        bindTable();
        initSortIndicator();
        
        // NO_RECREATE keeps one tooltip window and reuses it rather than rebuilding it for each
        // cell.
        ColumnViewerToolTipSupport.enableFor(historyTable, ToolTip.NO_RECREATE);
    }
    
    /**
     * Creates and sets the context menu on the table
     */
    private void createContextMenu()
    {
        TableContextMenu tableContextMenu = new TableContextMenu(historyTable);
        // The search item is added first, so it appears above the generic, copy and delete items.
        addContextMenuItems(tableContextMenu);
        tableContextMenu.addMenuItem();
        tableContextMenu.createCopyItem();
        // Delete actions go to the shared history controller singleton.
        tableContextMenu.addDeleteItem(HistoryControllerImpl.getInstance());
        historyTable.getTable().setMenu(tableContextMenu.getMenu());
    }

    /**
     * Create the table columns for this table
     */
    private void createColumns()
    {
        // Display order differs from label order: columns 0 to 4 show labels 2, 4, 3, 0 and 1.
        // Only the first column is kept so its width can be widened.
        TableViewerColumn type = addColumn(historyTable, labels[2], 0);
        addColumn(historyTable, labels[4], 1);
        addColumn(historyTable, labels[3], 2);
        addColumn(historyTable, labels[0], 3);
        addColumn(historyTable, labels[1], 4);

        // Widens the first column from the default 100 set in addColumn to 150.
        type.getColumn().setWidth(150);
    }

    /**
     * Binds the table and sorter to the model
     */
    private void bindTable()
    {
        // The comparator is installed before setInput, so the first fill is already passed through
        // the sorter.
        sorter = new ColumnSorter(false);
        historyTable.setComparator(sorter);
        // The observable list content provider follows the entry list, so added or removed entries
        // appear without a manual refresh.
        historyTable.setContentProvider(new ObservableListContentProvider());
        historyTable.setLabelProvider(new TooltipLabelProvider());
        historyTable.setInput(historyModel.getEntries());
    }

    /**
     * Initializes the column sort indicator
     */
    private void initSortIndicator()
    {
        // Shows a downward arrow on column 0. This sets only the header indicator; nothing here
        // calls the sorter.
        historyTable.getTable().setSortDirection(SWT.DOWN);
        historyTable.getTable().setSortColumn(historyTable.getTable().getColumn(0));
    }
    
    /**
     * Adds context menu callbacks
     * @param menu
     */
    private void addContextMenuItems(TableContextMenu menu)
    {
        menu.addItem(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                StructuredSelection ss = (StructuredSelection) historyTable.getSelection();
                // Runs a search only for exactly one selected row that is a history entry; empty
                // or multiple selections do nothing.
                if (ss != null &&
                    ss.size() == 1 &&
                    ss.getFirstElement() instanceof HistoryEntryModel)
                {
                    runSearch((HistoryEntryModel) ss.getFirstElement());
                }
            }
        });
    }

    /**
     * Creates a column
     * @param table
     * @param header
     * @param columnIndex
     */
    private TableViewerColumn addColumn(TableViewer table, String header, final int columnIndex)
    {
        TableViewerColumn column = new TableViewerColumn(table, SWT.LEFT);
        final TableColumn tableColumn = column.getColumn();
        tableColumn.setText(header);
        tableColumn.setWidth(100);
        tableColumn.setResizable(true);
        // Columns cannot be moved, so each header's position always matches the columnIndex its
        // listener passes to the sorter.
        tableColumn.setMoveable(false);
        tableColumn.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // A header click tells the sorter which column to use, mirrors the sorter's
                // direction in the header arrow, and re-sorts with refresh. For example, clicking
                // the third header sorts by column 2.
                sorter.setSortColumn(columnIndex);
                table.getTable().setSortDirection(sorter.getStyle());
                table.getTable().setSortColumn(tableColumn);
                table.refresh();
                // Row order changed, so stripes are reapplied to keep alternate rows shaded.
                UIUtils.stripeRows(table.getTable());
            }
        });
        return column;
    }
    /**
     * Register listeners for the viewer and table
     */
    private void registerListeners()
    {
        createDoubleClickListener();
        createKeyListener();
        controlListener = new ColumnResizeAdapter(historyTable, false);
        // Any change to the entry list reapplies striping, since inserted or removed rows shift
        // the alternation.
        listChangeListener = e ->
            {
                UIUtils.stripeRows(historyTable.getTable());
            };
        UIUtils.addSelectAllShortcut(historyTable.getTable());

        // Each listener is held in a field so dispose can pass the same instance to the matching
        // remove call.
        historyModel.getEntries().addListChangeListener(listChangeListener);
        historyTable.addDoubleClickListener(doubleClickListener);
        historyTable.getTable().addKeyListener(keyListener);
        historyTable.getTable().addControlListener(controlListener);
    }
    
    /**
     * Create the doubleClick listener
     */
    private void createDoubleClickListener()
    {
         doubleClickListener = e ->
        {
            // Uses the first selected element even when several rows are selected.
            HistoryEntryModel selectedCompleted = (HistoryEntryModel) ((StructuredSelection) e.getSelection()).getFirstElement();
            runSearch(selectedCompleted);
        };
    }

    /**
     * Create the keyListener
     */
    private void createKeyListener()
    {
        keyListener = new KeyAdapter()
        {
            @Override
            public void keyPressed(final KeyEvent e)
            {
                // MOD1 is Ctrl on most platforms and Command on macOS; Ctrl+F rebuilds the search
                // bar's tool items.
                if ((e.stateMask & SWT.MOD1) == SWT.MOD1 &&
                        e.keyCode == 'f')
                {
                    searchComposite.rebuildToolItems();
                }
            }
        };
    }

    @Override
    public TabItemHistoryModel getTabKind()
    {
        return presenter;
    }

    @Override
    public void setHighlighted(boolean highlight)
    {
        // This tab does not support highlighting
    }
    
    @Override
    public void dispose()
    {
        
    	// Captures busy before teardown for the check at the end.
    	boolean equalityBoolean = busy;
    	
    	presenter.disposeModel();
        searchComposite.dispose();
        //Unregister all events
        historyModel.getEntries().removeListChangeListener(listChangeListener);
        historyTable.removeDoubleClickListener(doubleClickListener);
        historyTable.getTable().removeKeyListener(keyListener);
        historyTable.getTable().removeControlListener(controlListener);
        super.disposeTabItem();
        
        // Flips the shared equality toggle only when busy was true as disposal began.
        if (equalityBoolean)
        {
        	AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }
    
    /**
     * Runs whatever search is in the history entry
     * @param entryModel
     */
    private void runSearch(HistoryEntryModel entryModel)
    {
        final boolean canRun = WorkbenchUtils.canOpenSearchTab();
        // When another search tab may not be opened, the user sees an informational status on this
        // tab, using labels[5], and no tab is created.
        if (!canRun)
        {
            StatusController.getInstance().recordEventForTab(Severity.INFO_FEEDBACK, presenter, labels[5]);
        }
        else
        {
            // Builds the new search from the entry's cloneModel result rather than the row object
            // shown in the table.
            HistoryEntryModel entry = entryModel.cloneModel();
            TabItemSearchModel searchModel = new TabItemSearchModel();
            searchModel.setName(entry.getName());
            ProfilesModel profileModel = searchModel.getProfiles();
            // Looks the entry's profile up by name among the new model's profiles and selects what
            // it finds; the search model is passed in for any warning.
            profileModel.setSelectedProfile(profileModel.findProfileOrWarn(entry.getProfileName(), searchModel));
            searchModel.setGroupFilter(entry.getGroupFilter());
            searchModel.setProfiles(profileModel);
            SearchTailButtonModel button = new SearchTailButtonModel();
            // The search tail button shows the entry's type text.
            button.setText(entry.getType());
            searchModel.setSearchTailButton(button);
            searchModel.setCustomizedVisibleColumns(entry.getCustomizedVisibleColumns());
            // Hands the assembled model to the combined view's tab folder, which opens it as a new
            // tab.
            getCombinedView().getTabFolder().addTab(searchModel);
        }
    }
    
    /**
     * Static and final, so it is filled exactly once for all instances: indices 0 to 4 are column
     * headers and 5 is the status message.
     */
    private static final String[] labels;
    static
    {
        // Decodes the column headers and the status message
        String[] decryptedLabels = new String[6];
        String s = "";
        // Starting at -1 sends the first pass to the default branch, which fills slot 0.
        int i = -1;
        
        l0:
        while(true)
        {
            char[] oldString = s.toCharArray();
            // Each character is XORed with one of five keys picked by its position modulo 5, so
            // the keys repeat every five characters.
            for (int j = 0, n = oldString.length; j < n; j++)
            {
                char newChar = oldString[j];
                switch (j % 5)
                {
                case 0:
                    newChar ^= 12;
                    break;
                case 1:
                    newChar ^= 79;
                    break;
                case 2:
                    newChar ^= 61;
                    break;
                case 3:
                    newChar ^= 109;
                    break;
                default:
                    newChar ^= 'z';
                }
                oldString[j] = newChar;
            }
            s = new String(oldString).intern();

            // The pass counter picks the slot: -1 fills 0, 0 fills 1, and so on up to 4 filling 5,
            // giving six passes in total.
            switch(i)
            {
            case 0:
                decryptedLabels[1] = s;
                // Resets s before the next pass, then advances the counter.
                s = "";
                i = 1;
                continue l0;
            case 1:
                decryptedLabels[2] = s;
                s = "";
                i = 2;
                continue l0;
            case 2:
                decryptedLabels[3] = s;
                s = "";
                i = 3;
                continue l0;
            case 3:
                decryptedLabels[4] = s;
                s = "";
                i = 4;
                continue l0;
            case 4:
                decryptedLabels[5] = s;
                // The final field is assigned only on this branch, just before break leaves the
                // loop, which satisfies Java's definite assignment rule.
                labels = decryptedLabels;
                break l0;
            default:
                decryptedLabels[0] = s;
                s = "";
                i = 0;
                continue l0;
            }
        }
    }
}
