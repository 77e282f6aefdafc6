/*
 * Builds a JFace popup menu for the result viewer's control and refreshes its actions each time it
 * opens. buildMenu creates the actions, keeps them in fields, groups them behind named separators
 * and registers this object as the menu listener. menuAboutToShow then feeds the entries of the
 * viewer's rows to those same fields, so buildMenu has to run first. attachComponent creates the
 * ResultLabelProvider, and the ContextMenuHost listener methods keep a list of column listeners
 * that refreshListeners notifies with getAllColumns. Menu and separator ids and the find menu
 * labels come from a string table filled once at class load.
 */
package com.lannevan.ui.table.contextmenu;

import com.lannevan.core.api.cache.CacheEntry;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.ui.settings.FeatureFlags;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.filter.FilterSelection;
import com.lannevan.ui.table.actions.ApplyFilterAction;
import com.lannevan.ui.table.actions.ContextSearchMenu;
import com.lannevan.ui.table.actions.ContextSearchType;
import com.lannevan.ui.table.actions.CopyResultDetailsAction;
import com.lannevan.ui.table.actions.CopyResultsAction;
import com.lannevan.ui.table.actions.DataPathCollector;
import com.lannevan.ui.table.actions.DateFilterMenu;
import com.lannevan.ui.table.actions.OpenEntryAction;
import com.lannevan.ui.table.actions.OpenSshConsoleAction;
import com.lannevan.ui.table.actions.PassThroughTransformer;
import com.lannevan.ui.table.actions.RefreshTableAction;
import com.lannevan.ui.table.actions.RemoveFilteredOutAction;
import com.lannevan.ui.table.actions.RemoveSelectedAction;
import com.lannevan.ui.table.actions.SearchFilterAction;
import com.lannevan.ui.table.actions.ShowInformationAction;
import com.lannevan.ui.table.actions.ShowTimestampsAction;
import com.lannevan.ui.table.actions.TimeFrameFilterMenu;
import com.lannevan.ui.table.cache.CacheRegistry;
import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.columns.ResultLabelProvider;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Menu;

/**
 * Base viewer that builds and maintains the context menu for result rows.
 *
 */
public abstract class TableContextMenu extends AbstractTableViewer implements ContextMenuHost, IMenuListener {

    /**
     * Collection of listeners
     */
    private final List<ColumnListener> listeners = new ArrayList<>();

    /**
     * These action fields are set by buildMenu and its add* helpers and read by menuAboutToShow.
     * They stay null until buildMenu runs, and menuAboutToShow is only registered by buildMenu.
     */
    private OpenEntryAction expandAction;

    private CopyResultDetailsAction copyAction;

    private CopyResultsAction showDetailAction;

    private OpenSshConsoleAction showColumnsAction;

    private OpenSshConsoleAction hideColumnsAction;

    private RemoveSelectedAction removeSelectedAction;

    private RemoveFilteredOutAction removeFilteredOutAction;

    private ApplyFilterAction contextSearchAction;

    private DateFilterMenu groupAction;

    private TimeFrameFilterMenu copyValueAction;

    private SearchFilterAction copyRowAction;

    private ContextSearchMenu findInColumnAction;

    private ContextSearchMenu findAction;

    private ResultLabelProvider selectionHelper;

    /**
     * Static, so every instance shares it. HeaderMenuDetector and ThrottledRunner read it too, and
     * menuAboutToShow may flip it.
     */
    public static boolean debugMode;

    /**
     * Eight entries. Slot 2 is the menu id, slots 0, 1, 3, 4 and 5 are separator ids, and slots 6
     * and 7 are the labels of the two find menus.
     */
    private static final String[] strings;

    static {
        // Each outer pass turns one string into a value and stores it in the next slot of this
        // array. Eight passes fill slots 0 to 7 in order, and only then is the array published as
        // strings.
        String[] decoded = new String[8];
        String[] target = decoded;
        int slot = 0;
        String encoded = "";
        // Step -1 selects the default case below, which writes slot 0; every case then sets the
        // step that leads to the following slot.
        int step = -1;
        outer: while (true) {
            int currentStep = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A one-char string goes straight to the transform state; longer ones first run the
            // end test.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int index = position;
                    while (true) {
                        char current = work[index];
                        int key;
                        // The key is picked by char position modulo 5, cycling through five
                        // values. For example, position 7 gives 7 % 5 = 2 and uses the third key.
                        switch (position % 5) {
                            case 0:
                                key = 58;
                                break;
                            case 1:
                                key = 65;
                                break;
                            case 2:
                                key = 10;
                                break;
                            case 3:
                                key = 60;
                                break;
                            default:
                                key = 80;
                                break;
                        }
                        // XOR with the key, in place. toCharArray returned a fresh array, so the
                        // source string is not changed.
                        work[index] = (char) (current ^ key);
                        position++;
                        // A nonzero limit ends this pass after one char, so the states alternate:
                        // transform one char, then test for the end.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    state = 1;
                    continue;
                }
                // Once position reaches the length, every char has been transformed and the buffer
                // becomes an interned string.
                if (limit <= position) {
                    String value = new String(buffer).intern();
                    switch (currentStep) {
                        case 0:
                            target[slot] = value;
                            target = decoded;
                            slot = 2;
                            encoded = "";
                            step = 1;
                            continue outer;
                        case 1:
                            target[slot] = value;
                            target = decoded;
                            slot = 3;
                            encoded = "";
                            step = 2;
                            continue outer;
                        case 2:
                            target[slot] = value;
                            target = decoded;
                            slot = 4;
                            encoded = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[slot] = value;
                            target = decoded;
                            slot = 5;
                            encoded = "";
                            step = 4;
                            continue outer;
                        case 4:
                            target[slot] = value;
                            target = decoded;
                            slot = 6;
                            encoded = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[slot] = value;
                            target = decoded;
                            slot = 7;
                            encoded = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[slot] = value;
                            // Last step: slot 7 is written, the full array is assigned to the
                            // static final field, and the loop ends.
                            strings = decoded;
                            break outer;
                        default:
                            target[slot] = value;
                            target = decoded;
                            slot = 1;
                            encoded = "";
                            step = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void attachComponent(DataModelViewerComponent viewerComponent) {
        super.attachComponent(viewerComponent);
        // Created after super.attachComponent has run, from this viewer's search model and data
        // set as they stand then. A new provider replaces the old one on every call.
        selectionHelper = new ResultLabelProvider(getSearchModel(), getDataSet(), this);
    }

    /**
     * Returns the selection helper of the viewer
     *
     * @return The selection helper instance
     */
    public ResultLabelProvider getSelectionHelper() {
        // Null until attachComponent has been called.
        return selectionHelper;
    }

    /**
     * Builds the context menu with all available actions
     */
    public void buildMenu() {
        // debugMode is read once at the start, so the counter step at the end depends on its value
        // when the build began.
        boolean isDebugMode = TableContextMenu.debugMode;
        MenuManager popupMenu = new MenuManager("", strings[2]);

        // Initialize actions
        expandAction = new OpenEntryAction();
        copyAction = new CopyResultDetailsAction();
        showDetailAction = new CopyResultsAction();

        // Add basic entry actions
        if (FeatureFlags.isEnabled()) {
            // expandAction is always created because menuAboutToShow updates it, but it is added
            // to the menu only when the feature flag is enabled.
            popupMenu.add(expandAction);
        }
        popupMenu.add(copyAction);
        popupMenu.add(showDetailAction);

        // Add filter actions
        popupMenu.add(new Separator(strings[5]));
        // Each named separator opens a group; the add* helpers place their actions directly after
        // it.
        addGroupActions(popupMenu);

        // Add row actions
        popupMenu.add(new Separator(strings[1]));
        addRowActions(popupMenu);

        // Add find actions
        popupMenu.add(new Separator(strings[4]));
        addFindActions(popupMenu);

        // Add column visibility actions
        popupMenu.add(new Separator(strings[3]));
        addVisibilityActions(popupMenu);

        // Add debug actions if enabled
        if (CacheRegistry.getObserver().isDebugEnabled()) {
            // These extra actions appear only when the cache observer reports debug enabled, and
            // each targets this viewer.
            popupMenu.add(new RefreshTableAction(this));
            popupMenu.add(new ShowTimestampsAction(this));
            popupMenu.add(new ShowInformationAction(this));
        }

        // Add removal actions
        removeSelectedAction = new RemoveSelectedAction(this);
        removeFilteredOutAction = new RemoveFilteredOutAction(this);
        popupMenu.add(removeSelectedAction);
        popupMenu.add(removeFilteredOutAction);

        // Setup menu listener and populate menu
        popupMenu.addMenuListener(this);
        // The SWT menu is created on the viewer's control and then handed to populateMenu for the
        // host to install.
        Menu menu = popupMenu.createContextMenu(getControl());
        populateMenu(menu);

        // The counter on AbstractTableViewer grows by one for each build begun with debugMode on;
        // menuAboutToShow reads it.
        if (isDebugMode) {
            int count = AbstractTableViewer.sharedCounter;
            count += 1;
            AbstractTableViewer.sharedCounter = count;
        }
    }

    /**
     * Adds date grouping and filtering actions to the menu
     * 
     * @param popupMenu The menu manager to add actions to
     */
    public void addGroupActions(MenuManager popupMenu) {
        // The date filter menu is seeded with the filter selection current at build time. A null
        // search model or filter model throws NullPointerException here.
        TabItemSearchModel searchModel = getSearchModel();
        FilterSelection currentFilter = searchModel.getFilterModel().getSelection();
        groupAction = new DateFilterMenu(currentFilter);
        popupMenu.add(groupAction);
    }

    /**
     * Adds time filtering and search filter actions
     * 
     * @param popupMenu The menu manager to add actions to
     */
    public void addRowActions(MenuManager popupMenu) {
        // Both actions get the viewer's search model as it is at build time.
        TabItemSearchModel searchModel = getSearchModel();
        copyValueAction = new TimeFrameFilterMenu(searchModel);
        popupMenu.add(copyValueAction);
        copyRowAction = new SearchFilterAction(searchModel);
        popupMenu.add(copyRowAction);
    }

    /**
     * Adds search and find menu options
     * 
     * @param popupMenu The menu manager to add actions to
     */
    public void addFindActions(MenuManager popupMenu) {
        TabItemSearchModel searchModel = getSearchModel();
        // The two ContextSearchMenu instances differ in label and transformer:
        // PassThroughTransformer here, DataPathCollector for findAction below.
        findInColumnAction = new ContextSearchMenu(strings[6], 
                searchModel, new PassThroughTransformer());
        popupMenu.add(findInColumnAction);
        // Searches with ContextSearchType.ALL_DATA and gathers values through a DataPathCollector.
        contextSearchAction = new ApplyFilterAction(searchModel, 
                ContextSearchType.ALL_DATA, new DataPathCollector());
        popupMenu.add(contextSearchAction);
        findAction = new ContextSearchMenu(strings[7],
                searchModel, new DataPathCollector());
        popupMenu.add(findAction);
    }

    /**
     * Adds column visibility management actions
     * 
     * @param popupMenu The menu manager to add actions to
     */
    public void addVisibilityActions(MenuManager popupMenu) {
        // Two OpenSshConsoleAction instances, built with false and true. menuAboutToShow disables
        // both on each opening and gives them an entry only for a single shell-backed row.
        showColumnsAction = new OpenSshConsoleAction(false);
        hideColumnsAction = new OpenSshConsoleAction(true);
        popupMenu.add(showColumnsAction);
        popupMenu.add(hideColumnsAction);
        // This closing separator keeps the later debug and removal actions in their own group.
        popupMenu.add(new Separator(strings[0]));
    }

    /**
     * {@inheritDoc}
     */
    public void menuAboutToShow(IMenuManager manager) {
        boolean isDebug = TableContextMenu.debugMode;
        // One array of entries feeds every action, so all of them see the same rows for this
        // opening.
        ResultEntry[] selectedEntries = collectSelectedEntries();
        expandAction.setEntries(selectedEntries);
        copyAction.setEntries(selectedEntries);
        showDetailAction.setEntries(selectedEntries);
        groupAction.updateFilters(selectedEntries);
        copyValueAction.updateItems(selectedEntries);
        copyRowAction.setEntries(selectedEntries);
        findInColumnAction.updateItems(selectedEntries);
        contextSearchAction.updateEnablement(selectedEntries);
        findAction.updateItems(selectedEntries);
        // Enabled when the data set holds at least one row.
        removeSelectedAction.setEnabled(!isEmptySelection());
        // Also needs a non-empty filter on the data set. A null data set or filter throws
        // NullPointerException here.
        removeFilteredOutAction.setEnabled(!isEmptySelection() && !getDataSet().getFilter().isEmpty());
        // Both are disabled again on every opening; the block below only sets their entry.
        showColumnsAction.setEnabled(false);
        hideColumnsAction.setEnabled(false);
        // An entry is set only when there is exactly one entry and its cache entry uses a
        // ShellDataSource. Otherwise both actions keep whatever entry they had.
        if (selectedEntries.length == 1) {
            CacheEntry cacheEntry = selectedEntries[0].getCacheEntry();
            if (cacheEntry.getDataSource() instanceof ShellDataSource) {
                ShellDataSource shellDataSource = (ShellDataSource) cacheEntry.getDataSource();
                showColumnsAction.setEntry(selectedEntries[0]);
                hideColumnsAction.setEntry(selectedEntries[0]);
                if (OpenSshConsoleAction.findConsoleItem(shellDataSource) == null) {
                    hideColumnsAction.setEnabled(false);
                }
            }
        }
        if (AbstractTableViewer.sharedCounter != 0) {
            TableContextMenu.debugMode = !isDebug;
        }
    }

    /**
     * Maps each row from getRows to its entry and drops null rows. For example, rows [r1, null,
     * r2] give the entries of r1 and r2. A null array yields an empty array, so the actions never
     * receive null.
     */
    private ResultEntry[] collectSelectedEntries() {
        TableRow[] selectedRows = getRows();
        if (selectedRows == null) {
            return new ResultEntry[] {};
        } else {
            return Arrays.stream(selectedRows)
                    .filter(row -> row != null)
                    .map(TableRow::getEntry)
                    .toArray(ResultEntry[]::new);
        }
    }
    
    /**
     * Tests the data set's row count: true only when it holds zero rows.
     */
    private boolean isEmptySelection() {
        return getDataSet().getCount() == 0;
    }

    //--- ContextMenuHost Implementation ---//

    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(ColumnListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice;
        // containsListener can be used to test first.
        listeners.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsListener(ColumnListener listener) {
        return listeners.contains(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshListeners() {
        // getAllColumns is called once per listener, in registration order, so each listener gets
        // the list as it is at its turn.
        listeners.stream().forEach(listener -> listener.columnsChanged(getAllColumns()));
    }

}
