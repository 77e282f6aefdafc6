/*
 * Shows a result model's entries as an SWT table: the model's entry list is the viewer input, each
 * header label becomes a column whose label provider formats an entry, and level, logger and class
 * headers open filter popups. The public static detailedMode flag is shared by all instances and
 * changes how columns are built, how the comparator is chosen and how text cells are filled. When
 * the model is a PreferenceResultModel, row selection is pushed into it, row height follows the
 * font, and table resizes stretch one remembered column (backedupColumn) over the spare width. The
 * table listeners are removed again when the table is disposed.
 */
package com.lannevan.ui.functor.view.result.table;

import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.ui.comparators.ResultEntryComparator;
import com.lannevan.core.kernel.pattern.conversion.ColumnConversionToken.PredefinedToken;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.EntryFormatter;
import com.lannevan.ui.labels.EntryMatcher;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.ResultModel;
import com.lannevan.ui.functor.view.SearchTailComposite;
import com.lannevan.ui.functor.view.ViewLifecycle;
import com.lannevan.ui.functor.view.layout.LayoutMetrics;
import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.functor.view.result.container.ResultContainer;
import com.lannevan.ui.functor.view.result.a.CheckboxListComposite;
import com.lannevan.ui.functor.view.result.a.ClassStructureComposite;
import com.lannevan.ui.functor.view.result.a.DisplayFilterPopup;
import com.lannevan.ui.functor.view.result.table.label.ResultLabelProvider;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.k.a.UserPreferencesController;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.observable.value.IValueChangeListener;
import org.eclipse.core.databinding.observable.value.ValueChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Also acts as the view's ResultContainer; refresh2 and setContentProvider2 are its refresh hooks,
 * and setFilterModel/getFilterModel hold the ViewLifecycle handed in.
 */
public class ResultTableViewer extends TableViewer implements ResultContainer {
    // maximum number of characters shown in a cell
    private static final int MAX_TEXT_LENGTH = 250;

    /**
     * Every SWT column created through addColumn, in creation order; its size is what
     * getSelectionIndex reports.
     */
    private final List<TableColumn> columns = new ArrayList<>();

    /**
     * Used by the viewer sorter that applyComparator installs; per-column sorting is bound
     * separately through bindSorting.
     */
    final ResultEntryComparator comparator = new ResultEntryComparator();

    ResultModel model;

    UserPreferencesController preferences;

    private SearchTailButtonModel searchTail;

    private IValueChangeListener searchListener;

    /**
     * Column that takes the leftover width in resizeColumns; set by createDataColumn or by a text
     * column named like the second column key, so the last such column created wins, and if none
     * is created it stays null and resizeColumns does nothing.
     */
    private ResultTableViewerColumn backedupColumn;

    /**
     * Static, so changing it affects every viewer; it is read when columns are created and each
     * time applyComparator runs or a text cell is labelled.
     */
    public static boolean detailedMode = false;

    public ResultTableViewer(final Composite composite, ResultModel model) {
        super(composite, 268503812);
        // Passes no search tail, so registerSearchListener is skipped, column sorting is bound
        // with a null tail, and applyComparator ends by clearing the comparator.
        initialize(model, null);
    }

    private void initialize(ResultModel model, SearchTailButtonModel searchTail) {
        this.model = model;
        this.searchTail = searchTail;
        preferences = ApplicationRegistry.getBean(UserPreferencesController.class);
        // The content provider is set before setInput because the viewer needs one to turn the
        // input into rows; ArrayContentProvider lets the model's entry list be shown directly.
        setContentProvider(new ArrayContentProvider());
        setInput(model.getEntries());
        configureTable();
        applyComparator();
        // Columns are built last, after the model, searchTail and preferences fields they read
        // have been assigned above.
        createColumns();

        if (searchTail != null) {
            registerSearchListener();
        }

        // Only a PreferenceResultModel gets selection sync, row-height and resize listeners and
        // the context menu; other models get a plain table with no resize handling.
        if (model instanceof PreferenceResultModel) {
            PreferenceResultModel resultsModel = (PreferenceResultModel) model;
            attachTableListeners(resultsModel);
            getTable().setMenu(new ResultTableContextMenu(getTable()).getMenu());
        }
    }

    private void registerSearchListener() {
        searchListener = new IValueChangeListener() {

            @Override
            public void handleValueChange(ValueChangeEvent event) {
                // Each change of the tail's selection re-runs the comparator choice, so sorting
                // switches on or off with the tail's text.
                applyComparator();
            }
        };
        this.searchTail.addSelectedListener(searchListener);
    }

    @Override
    public void refresh2() {
        Table table = getTable();
        if (!table.isDisposed()) {
            // Finds the row lying at pixel (10, 10) and makes it the top row; if no row is there,
            // as in an empty table, nothing changes.
            TableItem item = getTable().getItem(new Point(10, 10));
            if (item != null) {
                table.setTopIndex(table.indexOf(item));
            }
        }
    }

    private void configureTable() {
        Table table = getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
    }

    private void attachTableListeners(final PreferenceResultModel resultsModel) {
        SelectionAdapter selectionListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only selections of a TableItem carrying a ResultEntry reach the model; any other
                // item is ignored.
                Widget item = e.item;
                if (item != null && item instanceof TableItem) {
                    TableItem tableItem = (TableItem) item;
                    if (tableItem.getData() instanceof ResultEntry) {
                        ResultEntry data = (ResultEntry) tableItem.getData();
                        resultsModel.setSelectedEntry(data);
                    }
                }
            }
        };

        // On every MeasureItem event the row height is set to the font height of the event's
        // graphics context.
        Listener heightListener = event -> event.height = event.gc.getFontMetrics().getHeight();

        final ControlAdapter controlListener = new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                // A zero width, as before the table is laid out, skips resizing; otherwise the
                // computed width would be negative and the data column would be forced to its
                // 200-pixel floor.
                if (getTable().getSize().x > 0) {
                    resizeColumns();
                }
            }

        };

        // Undoes the registrations below on disposal; the search listener is removed only when
        // both a tail and a listener exist.
        DisposeListener disposeListener = disposeEvent -> {

            getTable().removeSelectionListener(selectionListener);
            getTable().removeListener(SWT.MeasureItem, heightListener);
            getTable().removeControlListener(controlListener);
            if (searchTail != null && searchListener != null) {
                searchTail.removeSelectedListener(searchListener);
            }
        };

        getTable().addSelectionListener(selectionListener);
        getTable().addListener(SWT.MeasureItem, heightListener);
        getTable().addControlListener(controlListener);
        getTable().addDisposeListener(disposeListener);
    }

    private void applyComparator() {
        // The viewer comparator is installed only when a search tail exists and its text equals
        // the first column key.
        if (searchTail != null && searchTail.getText().equals(columnKeys[0])) {
            setComparator(new ViewerComparator() {
                @Override
                public int compare(Viewer viewer, Object obj1, Object obj2) {
                    if (obj1 instanceof ResultEntry && obj2 instanceof ResultEntry) {
                        return comparator.compare((ResultEntry) obj1, (ResultEntry) obj2);
                    }
                    return 0;
                }
            });
            // Outside detailed mode the comparator just set is kept; in detailed mode control
            // falls through to setComparator(null), which removes it again and leaves rows in
            // input order.
            if (!detailedMode) {
                return;
            }
        }
        setComparator(null);
    }

    @Override
    public int getSelectionIndex() {
        return columns.size();
    }

    private void createColumns() {
        // Outside detailed mode each header label yields exactly one column: a dedicated one when
        // the label matches the date-time, data, host or path name ignoring case, otherwise a
        // generic text column.
        boolean detailed = detailedMode;
        if (!detailed) {
            for (int i = 0; i < model.getHeaderLabels().size(); i++) {
                String columnName = model.getHeaderLabels().get(i);
                boolean last = (i == (model.getHeaderLabels().size() - 1));

                if (columnName.equalsIgnoreCase(ResultColumn.DATETIME.getColumnName())) {
                    createDateTimeColumn(last);

                } else if (columnName.equalsIgnoreCase(ResultColumn.DATA.getColumnName())) {
                    createDataColumn(last);

                } else if (columnName.equalsIgnoreCase(ResultColumn.HOST.getColumnName())) {
                    createHostColumn(last);

                } else if (columnName.equalsIgnoreCase(ResultColumn.PATH.getColumnName())) {
                    createPathColumn(last);
                } else {
                    createTextColumn(columnName, last);
                }
            }

            return;
        }

        // In detailed mode the checks are independent, so a label matching a dedicated column
        // yields that column plus a text column of the same name, and any other label yields one
        // text column.
        for (int i = 0; i < model.getHeaderLabels().size(); i++) {
            String columnName = model.getHeaderLabels().get(i);
            boolean last = (i == (model.getHeaderLabels().size() - 1));

            if (columnName.equalsIgnoreCase(ResultColumn.DATETIME.getColumnName())) {
                createDateTimeColumn(last);
            }

            if (columnName.equalsIgnoreCase(ResultColumn.DATA.getColumnName())) {
                createDataColumn(last);
            }

            if (columnName.equalsIgnoreCase(ResultColumn.HOST.getColumnName())) {
                createHostColumn(last);
            }

            if (columnName.equalsIgnoreCase(ResultColumn.PATH.getColumnName())) {
                createPathColumn(last);
            }

            createTextColumn(columnName, last);
        }

    }

    private void createDateTimeColumn(boolean last) {
        // Starting widths are fixed per kind: 140 here, 400 for data and path, 100 for host and
        // 120 for text columns.
        ResultTableViewerColumn column = addColumn(ResultColumn.DATETIME.getColumnName(), 140, last);
        column.setLabelProvider(new ResultLabelProvider(true, model) {

            @Override
            public String getText(Object element) {
                if (element instanceof ResultEntry) {
                    ResultEntry entry = (ResultEntry) element;
                    return EntryFormatter.formatDateTime(preferences, entry);
                } else {
                    return "";
                }
            }
        });
        // Date-time, host and path columns get sorting bound to the model and search tail; data
        // and text columns do not.
        column.bindSorting(model, searchTail);
    }

    private void createDataColumn(boolean last) {
        ResultTableViewerColumn column = addColumn(ResultColumn.DATA.getColumnName(), 400, last);
        column.setLabelProvider(new ResultLabelProvider(model) {
            @Override
            public String getText(Object element) {
                if (element instanceof ResultEntry) {
                    ResultEntry entry = (ResultEntry) element;
                    // Shows the data with its header when the model enables headers, cut to
                    // MAX_TEXT_LENGTH characters by EntryMatcher.truncate.
                    return EntryMatcher.truncate(model.getHeaderEnabled() ? entry.getDataWithHeader() : entry.getData(),
                            MAX_TEXT_LENGTH);
                } else {
                    return "";
                }
            }
        });
        // Makes this the column that fills leftover width, unless a later matching text column
        // replaces it.
        this.backedupColumn = column;
    }

    private void createHostColumn(boolean last) {
        ResultTableViewerColumn column = addColumn(ResultColumn.HOST.getColumnName(), 100, last);
        column.setLabelProvider(new ResultLabelProvider(model) {
            @Override
            public String getText(Object element) {
                if (element instanceof ResultEntry) {
                    ResultEntry entry = (ResultEntry) element;
                    return entry.getOrigin().getHost().getDescription();
                } else {
                    return "";
                }
            }
        });
        column.bindSorting(model, searchTail);
    }

    private void createPathColumn(boolean last) {
        ResultTableViewerColumn column = addColumn(ResultColumn.PATH.getColumnName(), 400, last);
        column.setLabelProvider(new ResultLabelProvider(model) {
            @Override
            public String getText(Object element) {
                if (element instanceof ResultEntry) {
                    ResultEntry entry = (ResultEntry) element;
                    return entry.getOrigin().getPath();
                } else {
                    return "";
                }
            }
        });
        column.bindSorting(model, searchTail);
    }

    private void createTextColumn(final String name, boolean last) {
        ResultTableViewerColumn column = addColumn(name, 120, last);
        // The first argument is true only for the column named after the LEVEL token.
        column.setLabelProvider(new ResultLabelProvider(PredefinedToken.LEVEL.name().equals(name), model) {
            @Override
            public String getText(Object element) {

                String colorText = "";

                // Cell text is the structured entry's value under the column name; a missing value
                // gives an empty text. Outside detailed mode the value is returned at once; in
                // detailed mode it falls through and is blanked if the element is also a
                // SplitEntry. Elements that are not a StructuredEntry get an empty text.
                if (element instanceof StructuredEntry) {
                    StructuredEntry entry = (StructuredEntry) element;

                    if (entry.getValue(name) == null) {
                        return EntryMatcher.truncate(colorText, MAX_TEXT_LENGTH);
                    } else {
                        colorText = entry.getValue(name);
                        if (!detailedMode) {
                            return EntryMatcher.truncate(colorText, MAX_TEXT_LENGTH);
                        }
                    }
                }

                if (element instanceof SplitEntry) {
                    colorText = "";
                }

                return EntryMatcher.truncate(colorText, MAX_TEXT_LENGTH);
            }
        });

        // Each call checks the name itself, and LEVEL differs from LOGGER and CLASS, so at most
        // one of them adds a filter icon and header listener.
        attachLevelIcon(name, column);
        attachLoggerIcon(name, column);

        // A text column whose name equals the second column key, ignoring case, replaces any
        // earlier width-filling column.
        if (columnKeys[1].equalsIgnoreCase(name)) {
            this.backedupColumn = column;
        }
    }

    @Override
    public void setContentProvider2(FilterEventType event) {
        // The event type is ignored; every filter event triggers a full refresh.
        refresh();
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    final void resizeColumns() {
        if (backedupColumn == null) {
            return;
        }
        // Sums the Integer data stored under the third column key on every column except the
        // filling one; each such column must carry an Integer there, or the cast or unboxing
        // fails.
        int itemwidth = 0;
        for (int i = 0; i < getTable().getColumnCount(); i++) {
            TableColumn column = getTable().getColumn(i);
            if (!column.equals(backedupColumn.getColumn())) {
                itemwidth = itemwidth + (Integer) column.getData(columnKeys[2]);
            }
        }

        // The horizontal margin from LayoutMetrics is subtracted as the row-header allowance.
        Point margin = LayoutMetrics.getMargin();
        final int rowHeaderColumnWidth = margin.x;

        int calc = getTable().getSize().x;
        // the data column takes the remaining width, but at least 200 pixels
        int dataColumnWidth = calc - itemwidth - rowHeaderColumnWidth;
        // A filling column that is not resizable is left at its current width.
        if (backedupColumn.getColumn().getResizable()) {
            // Example: a 1000-pixel table with other columns of 140 and 120 and a margin of 10
            // gives 1000 - 260 - 10 = 730; a 400-pixel table gives 130, raised to 200.
            if (dataColumnWidth < 200) {
                dataColumnWidth = 200;
            }

            backedupColumn.getColumn().setWidth(dataColumnWidth);
        }
    }

    private void attachLevelIcon(final String name, final ResultTableViewerColumn column) {
        // The level header shows the filter image and, on click, opens the checkbox popup, but
        // only when the model is a PreferenceResultModel.
        if (PredefinedToken.LEVEL.name().equals(name)) {
            column.getColumn().setImage(ImageConstants.FILTER_IMAGE);
            column.getColumn().addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (model instanceof PreferenceResultModel) {
                        openCheckboxPopup(column, (PreferenceResultModel) model);
                    }
                }
            });
        }
    }

    private void attachLoggerIcon(String name, final ResultTableViewerColumn column) {
        // Logger and class columns share the same filter image and structure popup.
        if (PredefinedToken.LOGGER.name().equals(name) || PredefinedToken.CLASS.name().equals(name)) {
            column.getColumn().setImage(ImageConstants.FILTER_IMAGE);
            column.getColumn().addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (model instanceof PreferenceResultModel) {
                        openStructurePopup(column, (PreferenceResultModel) model);
                    }
                }
            });
        }
    }

    private ResultTableViewerColumn addColumn(String columnName, int minWidth, boolean isLast) {

        // The column is resizable only for a positive width, which every caller here passes; the
        // width is also passed as the column's data value and isLast as its data flag.
        ResultTableViewerColumn column = ResultTableViewerColumn.createColumn(this, SWT.LEFT).withText(columnName)
                .withResizable(minWidth > 0).withWidth(minWidth).withMoveable(true).withDataValue(minWidth)
                .withToolTipText("").withDataFlag(isLast).build();

        // The underlying SWT column is tracked, not the viewer column wrapping it.
        this.columns.add(column.getColumn());

        return column;
    }

    private void openStructurePopup(final ResultTableViewerColumn column, final PreferenceResultModel resultModel) {
        // The popup is anchored to the table and the clicked column; fillArea supplies its
        // content, here a ClassStructureComposite over the result model.
        DisplayFilterPopup popup = new DisplayFilterPopup(getTable(), column.getColumn()) {
            @Override
            public void fillArea(Composite parent) {
                new ClassStructureComposite(parent, resultModel);
            }
        };
        popup.open();
    }

    private void openCheckboxPopup(final ResultTableViewerColumn column, final PreferenceResultModel resultModel) {
        DisplayFilterPopup popup = new DisplayFilterPopup(getTable(), column.getColumn()) {

            @Override
            public void fillArea(Composite parent) {
                // The checkbox list is built from what the settings' copyEntries returns.
                new CheckboxListComposite(parent, resultModel.getSettings().copyEntries());
            }
        };
        popup.open();
    }

    /**
     * Only stored and returned through setFilterModel and getFilterModel; nothing else in this
     * class reads it.
     */
    private ViewLifecycle containerState;

    @Override
    public void setFilterModel(ViewLifecycle filterModel) {
        this.containerState = filterModel;
    }

    @Override
    public ViewLifecycle getFilterModel() {
        return containerState;
    }

    @Override
    public void clear() {

    }

    @Override
    public void setViewListener(SearchTailComposite _viewListener) {
    }

    private static final String scrambledText;

    private static final String[] columnKeys;

    // the texts are stored XOR-scrambled and decoded once at class initialization
    static {
        // Character i of each stored text is combined by XOR with keys[i % 5], so with five keys
        // the sixth character reuses the first key.
        int[] keys = { 84, 49, 17, 92, 28 };
        String[] encryptedTexts = { "", "", "", "" };
        String[] decrypted = new String[encryptedTexts.length];

        for (int index = 0; index < encryptedTexts.length; index++) {
            char[] xorChars = encryptedTexts[index].toCharArray();
            for (int i = 0; i < xorChars.length; i++) {
                xorChars[i] ^= keys[i % keys.length];
            }
            // Interning makes equal results share one String instance.
            decrypted[index] = new String(xorChars).intern();
        }

        // The first result fills scrambledText; the next three fill columnKeys in order: index 0
        // for the comparator check, 1 for the width-filling column name, and 2 as the key of each
        // column's width data.
        scrambledText = decrypted[0];
        columnKeys = new String[] { decrypted[1], decrypted[2], decrypted[3] };
    }
}
