/*
 * Builds and runs a result-viewing panel around a DataSet: a swappable ResultViewer, a vertical
 * RangeSlider that pages through rows, a WindowComponent and a JobQueue for background work. The
 * constructor wires data-set listeners into a ResultTable and registers a ViewerController. attach
 * must then be called with a parent Composite; it builds the layout, sizes the slider and creates
 * the WindowSliderUpdater. Slider moves become ModelRunTask jobs on the queue, and the JobListener
 * callbacks disable the slider and view state while a job runs. Marked rows from the data set
 * become slider values and decide whether backward and forward navigation is enabled.
 */
package com.lannevan.ui.table.columns;

import com.google.common.primitives.Ints;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.ui.application.trace.ApplicationTrace;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.functor.view.ViewerEvent;
import com.lannevan.ui.functor.view.result.container.FilterEventType;
import com.lannevan.ui.functor.view.result.container.ResultContainerExtensions;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.table.actions.ModelRunTask;
import com.lannevan.ui.table.contextmenu.ResultViewer;
import com.lannevan.ui.table.contextmenu.ShowHideListener;
import com.lannevan.ui.table.contextmenu.ViewerDescriptor;
import com.lannevan.ui.table.contextmenu.ViewerRegistry;
import com.lannevan.ui.table.columns.range.RangeSlider;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;
import com.lannevan.ui.table.cursor.RowOffset;
import com.lannevan.ui.table.data.model.filter.FilterState;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class DataModelViewerComponent implements JobListener {
    private static final Logger LOGGER = Logger.getLogger(DataModelViewerComponent.class);
    private static final boolean ENABLED = true;

    private final TabItemSearchModel searchModel;
    private final ViewerController options;
    private final Label label;
    private final ResultTable resultTable;
    /**
     * Set to null by dispose, so getDataSet returns null afterwards.
     */
    private DataSet dataSet;
    /**
     * Replaced by switchViewer and set to null by detachViewer; most public methods dereference it
     * without a check, so they need a live viewer.
     */
    private ResultViewer viewer;

    RangeSlider slider;
    Composite viewerContainer;
    private ShowHideListener showHideListener;
    private WindowComponent window;
    private WindowSliderUpdater sliderUpdater;
    private JobQueue jobQueue;
    private AutoScrollHandler autoScroll;
    private Display display;
    /**
     * menu and toolItem are only created by createMenu, and only when at least two viewers are
     * registered; otherwise they stay null.
     */
    Menu menu;
    ToolItem toolItem;

    /**
     * Only wires models and listeners; no widget exists until attach is called. The ResultTable is
     * reset on "other" events, shows data-set errors, and shows its first notice on plain listener
     * events.
     */
    public DataModelViewerComponent(DataSet dataSet, TabItemSearchModel searchModel, Label label) {
        ApplicationTrace.enter(new Object[]{dataSet, searchModel, label});

        this.dataSet = dataSet;
        this.searchModel = searchModel;
        this.label = label;
        this.options = new ViewerController(searchModel, dataSet, DataModelViewerComponent.this);

        this.options.register();
        this.resultTable = new ResultTable(searchModel, StatusController.getInstance());

        dataSet.getListenersRegistry().addOtherListener(() -> resultTable.reset());
        dataSet.getListenersRegistry().addErrorHandler(error -> resultTable.showError(error));
        dataSet.getListenersRegistry().addListener(() -> resultTable.showFirstNotice());

        ApplicationTrace.exit();
    }

    /**
     * The dispose listener is added before any child is built, so disposing the parent tears this
     * component down. The initial updateWindow call only has an effect when the cursor offset
     * equals RowOffset.of(0). sliderUpdater is created last; until then refresh does nothing.
     */
    public void attach(Composite parent) {
        display = parent.getDisplay();
        parent.addDisposeListener(event -> dispose());
        createLayout(parent);
        updateWindow(0, RowOffset.of(0), 0, 0);
        sliderUpdater = new WindowSliderUpdater(this, dataSet);
    }

    /**
     * Order matters: showHideListener must exist before switchViewer, which adds it to the viewer,
     * and the viewer must exist before createSlider, whose adjustHeaderMargin reads the viewer's
     * control. switchViewer runs before createJobQueue, so it hands the viewer a null queue that
     * createJobQueue then replaces.
     */
    private void createLayout(Composite parent) {
        Composite composite = new Composite(parent, SWT.BORDER);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(composite);

        viewerContainer = new Composite(composite, SWT.NONE);
        viewerContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(viewerContainer);
        addHeader(viewerContainer, TEXTS[5]);
        // When the viewer is shown the slider values and navigation are cleared; when it is hidden
        // the marked rows are reloaded into the slider in a background job.
        showHideListener = new ShowHideListener() {
            @Override
            public void onShow() {
                DataModelViewerComponent.this.resetSlider();
            }

            @Override
            public void onHide() {
                DataModelViewerComponent.this.loadSliderData();
            }
        };

        switchViewer(ViewerRegistry.getInstance().getDefaultViewer());
        addHeader(viewerContainer, TEXTS[4]);

        createSlider(composite);
        createJobQueue(composite);

        window = new WindowComponent(dataSet, label, slider);
        window.attach(composite);
    }

    public void refresh() {
        if (sliderUpdater != null) {
            sliderUpdater.refresh();
        }
    }

    /**
     * display is only set in attach, so both run methods require attach to have run first.
     */
    public void runSync(Runnable runnable) {
        display.syncExec(runnable);
    }

    public void runAsync(Runnable runnable) {
        display.asyncExec(runnable);
    }

    /**
     * The slider's container starts hidden; setSliderVisible later shows it and sets its width.
     */
    private void createSlider(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setVisible(false);
        GridData gridData = new GridData(GridData.FILL_VERTICAL);
        container.setLayoutData(gridData);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(container);
        slider = new RangeSlider(container, SWT.VERTICAL);
        slider.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        adjustHeaderMargin();
        slider.addRangeListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ApplicationTrace.enter(new Object[]{e});
                int selectionStart = slider.getSelectionStart();
                // A thumb at or past the end means "follow the tail": with maximum 1000 and
                // selection width 100, a start of 900 runs with RowOffset.none(), while 899 runs
                // with RowOffset.of(899).
                if (selectionStart >= slider.getMaximum() - slider.getSelectionWidth()) {
                    runTask(RowOffset.none());
                } else {
                    runTask(RowOffset.of(selectionStart));
                }
                ApplicationTrace.exit();
            }
        });
    }

    /**
     * Does nothing until the slider exists, which makes the call from the first switchViewer a
     * no-op. The top margin is 0 unless the viewer's control is a Table and the platform equals
     * TEXTS[2]; then it is the table header height, so the slider starts below the header row.
     */
    private void adjustHeaderMargin() {
        if (slider != null) {
            Composite parent = slider.getParent();
            GridLayout layout = (GridLayout) parent.getLayout();
            Control control = viewer.getControl();
            layout.marginTop = 0;
            if (control instanceof Table) {
                if (TEXTS[2].equals(SWT.getPlatform())) {
                    layout.marginTop = ((Table) control).getHeaderHeight();
                }
            }
            parent.setLayout(layout);
            parent.layout(true);
        }
    }

    /**
     * gridData.exclude keeps the hidden header from taking any space in the grid layout.
     */
    private Composite addHeader(Composite parent, String title) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 3;
        gridData.exclude = true;
        composite.setLayout(new GridLayout(1, true));
        composite.setLayoutData(gridData);
        composite.setVisible(false);
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
        label.setText(title);
        return composite;
    }

    /**
     * Tears down any current viewer, then builds the new one from the descriptor's class and feeds
     * it the search model, data set, this component, queue and tracer. It clears viewerContainer
     * before attaching and re-registers the control with ResultContainerExtensions. After layout
     * it re-applies the selected entry and fires RESULT_ENTRIES_LIST_CHANGED, so the new viewer
     * loads the current results.
     */
    private void switchViewer(ViewerDescriptor descriptor) {
        if (viewer != null) {
            detachViewer();
        }
        createViewer(descriptor.getViewerClass());
        viewer.setSearchModel(searchModel);
        viewer.setDataSet(dataSet);
        viewer.attachComponent(this);
        disposeChildren(viewerContainer);
        viewer.attach(viewerContainer);
        viewer.setJobQueue(jobQueue);
        viewer.setView(new DataModelTracer(this));
        ResultContainerExtensions.getInstance().register(viewer.getControl());
        if (viewer.hasFilter()) {
            // autoScroll is only replaced when the new viewer has a filter.
            autoScroll = new AutoScrollHandler(this);
        }

        viewer.addVisibilityListener(showHideListener);

        adjustHeaderMargin();
        viewerContainer.layout();

        refreshEntry();

        viewer.onFilterEvent(FilterEventType.RESULT_ENTRIES_LIST_CHANGED);
    }

    /**
     * Clearing the selected entry and then setting it again makes the state see a change even
     * though the entry is the same, so the newly attached viewer picks up the current selection. A
     * null selection is left alone.
     */
    private void refreshEntry() {
        ResultViewState state = searchModel.getViewState();
        ResultEntry entry = state.getSelectedEntry();
        if (entry != null) {
            state.setSelectedEntry(null);
            state.setSelectedEntry(entry);
        }
    }

    private void disposeChildren(Composite composite) {
        Control[] children = composite.getChildren();
        for (Control child : children) {
            child.dispose();
        }
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor. Access and instantiation
     * failures are logged with TEXTS[1] plus the class name and rethrown as IllegalStateException;
     * exceptions thrown by the constructor itself propagate unwrapped.
     */
    private void createViewer(Class<? extends ResultViewer> viewerClass) {
        try {
            viewer = viewerClass.newInstance();
        } catch (InstantiationException | IllegalAccessException ex) {
            LOGGER.error(TEXTS[1] + viewerClass.getName(), ex);
            throw new IllegalStateException(ex);
        }
    }

    private void createJobQueue(Composite parent) {
        jobQueue = new JobQueue(parent.getShell());
        // Registering this as listener routes job start and end to onRunStart and onRunEnd.
        jobQueue.addListener(this);
        viewer.setJobQueue(jobQueue);
    }

    public void refreshWindow() {
        updateWindow(dataSet.getDataSize(), dataSet.getCursor().getOffset(), dataSet.getLimit(), 0);
    }

    /**
     * Calls whose offset no longer matches the data-set cursor are stale and return at once. The
     * local window is the visible row count, capped at limit, not the window field. In tail mode
     * (empty offset) the slider's position is dataSize - limit: 500 rows with limit 100 give 400.
     * If the view reaches the selected count, firstRow is pulled back to limit - window, so
     * lastRow 80 gives window 80 and firstRow 20.
     */
    private void updateWindow(int dataSize, RowOffset rowOffset, int limit, int slideCount) {
        ApplicationTrace.enter(new Object[]{dataSize, rowOffset, limit, slideCount});
        if (!rowOffset.equals(dataSet.getCursor().getOffset())) {
            ApplicationTrace.exit();
            return;
        }
        if (window != null) {
            window.refresh();
        }
        int firstRow = viewer.getFirstRow();
        int window = Math.min(viewer.getLastRow(), limit);
        if (rowOffset.isEmpty()) {
            int maximum = dataSize - limit;
            if (firstRow + window >= viewer.getSelectedCount()) {
                firstRow = limit - window;
            }
            slider.setRange(0, dataSize, maximum, limit, firstRow, window);
        } else {
            slider.setRange(0, dataSize, rowOffset.getValue(), limit, firstRow, window);
        }
        // The slider only appears when there are more rows than one page holds and the data set is
        // not streaming.
        boolean visible = dataSize > limit && !dataSet.isStreaming();
        setSliderVisible(visible);
        if (dataSet.isMarkMode()) {
            // In mark mode the marked rows are reloaded at once on the calling thread, with no
            // cancellation.
            loadValues(new NullProgressMonitor());
        }
        ApplicationTrace.exit();
    }

    /**
     * Hiding the container alone would leave its grid column wide, so the width hint drops to 0
     * and the outer bordered composite is laid out again.
     */
    private void setSliderVisible(boolean visible) {
        slider.getParent().setVisible(visible);
        ((GridData) slider.getLayoutData()).widthHint = visible ? 10 : 0;
        slider.getParent().getParent().layout();
    }

    /**
     * With fewer than two registered viewers there is nothing to switch between and no menu or
     * tool item is made. Each menu item keeps its ViewerDescriptor as widget data. Both tool items
     * are inserted at index 0, so the drop-down ends up first and the separator second.
     */
    private void createMenu(ViewerEvent event) {
        List<ViewerDescriptor> list = ViewerRegistry.getInstance().getViewers();
        if (list.size() < 2) {
            return;
        }
        menu = new Menu(event.getShell(), SWT.POP_UP);
        final ToolBar toolBar = event.getToolBar();
        Shell shell = toolBar.getShell();
        shell.setMenu(menu);
        for (ViewerDescriptor descriptor : list) {
            MenuItem menuItem = new MenuItem(menu, SWT.NONE);
            menuItem.setText(descriptor.getName());
            menuItem.setImage(descriptor.getIcon());
            menuItem.setData(descriptor);
            menuItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    toolItem.setImage(menuItem.getImage());
                    ViewerDescriptor descriptor = (ViewerDescriptor) menuItem.getData();
                    switchViewer(descriptor);
                    viewerContainer.setFocus();
                }
            });
        }
        new ToolItem(toolBar, SWT.SEPARATOR, 0);
        toolItem = new ToolItem(toolBar, SWT.DROP_DOWN, 0);
        toolItem.setImage(ImageConstants.VIEWER_MENU);
        toolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only the arrow part opens the menu, at the click point converted to display
                // coordinates; clicking the button body does nothing.
                if (e.detail == SWT.ARROW) {
                    ToolItem item = (ToolItem) e.widget;
                    Point point = item.getParent().toDisplay(new Point(e.x, e.y));
                    menu.setLocation(point.x, point.y);
                    menu.setVisible(true);
                }
            }
        });
    }

    /**
     * The busy indicator is only turned on for an explicit offset or a data set that needs
     * reloading. The completion callback always clears it and fires RESULT_ENTRIES_LIST_CHANGED.
     */
    private void runTask(RowOffset rowOffset) {
        if (rowOffset.isSet() || viewer.getDataSet().needsReload()) {
            viewer.setBusy(true);
        }
        submit(new ModelRunTask(this, rowOffset, () -> {
            viewer.setBusy(false);
            viewer.onFilterEvent(FilterEventType.RESULT_ENTRIES_LIST_CHANGED);
        }));
    }

    /**
     * Also disables backward and forward navigation, matching the now-empty value list.
     */
    public void resetSlider() {
        if (!slider.isDisposed()) {
            slider.clearValues();
            ResultViewState state = searchModel.getViewState();
            state.setBackwardEnabled(false);
            state.setForwardEnabled(false);
        }
    }

    /**
     * loadValues touches the slider widget, so the job hands it to the UI thread with syncExec and
     * the queue's thread waits for it.
     */
    public void loadSliderData() {
        jobQueue.submit(monitor -> {
            monitor.beginTask(TEXTS[3], 10);
            slider.getDisplay().syncExec(() -> loadValues(monitor));
            monitor.done();
        });
    }

    /**
     * Values are cleared before the query, so a canceled or failed query leaves the slider with no
     * values and navigation disabled, unless an applied filter overrides that.
     */
    public void loadValues(IProgressMonitor monitor) {
        if (!slider.isDisposed()) {
            slider.clearValues();
            List<Integer> values = queryValues(monitor);
            slider.setValues(Ints.toArray(values));
            updateSliderState(values);
        }
    }

    private List<Integer> queryValues(IProgressMonitor monitor) {
        try {
            // Cancellation is checked only once, before the query starts.
            if (monitor.isCanceled()) {
                return Collections.emptyList();
            }
            return dataSet.getMarkedRows();
        } catch (TableModelException ex) {
            // A failed query is logged at WARN with TEXTS[0] and treated as no marked rows.
            LOGGER.log(Level.WARN, TEXTS[0], ex);
            return Collections.emptyList();
        }
    }

    /**
     * Skipped once the search model is disposed. Navigation stays off when the view state disables
     * it. Otherwise it depends on whether any marked rows exist, except that an enabled and
     * applied filter overrides this with the mark count in mark mode or the data size otherwise.
     * For example, with an applied filter, no mark mode, no marked rows and 12 rows, navigation is
     * enabled. Backward and forward always get the same value.
     */
    private void updateSliderState(List<Integer> sliderValues) {
        if (!searchModel.isDisposed()) {
            ResultViewState state = searchModel.getViewState();
            boolean enabled = false;

            if (!state.isNavigationDisabled()) {
                enabled = CollectionUtils.isNotEmpty(sliderValues);
                FilterState filterState = dataSet.getFilterState();
                if (filterState.isEnabled()) {
                    if (filterState.isApplied()) {
                        if (dataSet.isMarkMode()) {
                            enabled = dataSet.getMarkCount() > 0;
                        } else {
                            enabled = dataSet.getDataSize() > 0;
                        }
                    }
                }
            }

            state.setBackwardEnabled(enabled);
            state.setForwardEnabled(enabled);
        }
    }

    /**
     * Listeners and the extension registration are removed before reset, while viewer.getControl()
     * is still reachable. Afterwards viewer is null until a new one is created.
     */
    private void detachViewer() {
        viewer.removeVisibilityListener(showHideListener);
        if (autoScroll != null) {
            autoScroll.detachListeners();
        }

        ResultContainerExtensions.getInstance().unregister(viewer.getControl());
        viewer.reset();
        viewer = null;
    }

    /**
     * Runs from the parent's dispose listener and assumes attach has completed, because
     * sliderUpdater and jobQueue are dereferenced unchecked. After it runs both viewer and dataSet
     * are null.
     */
    public void dispose() {
        jobQueue.dispose();

        if (window != null) {
            window.dispose();
        }

        sliderUpdater.dispose();
        sliderUpdater = null;

        options.unregister();
        detachViewer();
        dataSet = null;
    }

    public void addListener(Listener listener) {
        viewer.addListener(listener);
    }

    /**
     * getViewer, getResultViewer and getTableViewer all return the same current viewer.
     */
    public ResultViewer getViewer() {
        return viewer;
    }

    public ResultViewer getResultViewer() {
        return viewer;
    }

    public ResultViewer getTableViewer() {
        return viewer;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    public int getTotalCount() {
        return viewer.getTotalCount();
    }

    /**
     * The index is also passed to setPageSize. A row the data set does not return clears the split
     * entry to null.
     */
    public void selectRow(int index) {
        viewer.setPageSize(index);
        TableRow tableRow = getDataSet().getRow(index);
        ResultViewState state = searchModel.getViewState();
        SplitEntry splitEntry = tableRow == null ? null : tableRow.getSplitEntry();
        state.setSplitEntry(splitEntry);
    }

    public void submit(IRunnableWithProgress progress) {
        jobQueue.submit(progress);
    }

    /**
     * schedule and execute both just queue the runnable through submit.
     */
    public void schedule(IRunnableWithProgress progress) {
        submit(progress);
    }

    public void execute(IRunnableWithProgress progress) {
        submit(progress);
    }

    /** Redraws the viewer and the window around it; callable from any thread. */
    public void redraw() {
        // The check skips the redraw when the viewer has been detached or its control is already
        // disposed by the time the UI thread runs it.
        runAsync(() -> {
            if (viewer != null && !viewer.getControl().isDisposed()) {
                viewer.getControl().redraw();
                refreshWindow();
            }
        });
    }

    @Override
    public void onRunStart() {
        setEnabledState(false);
    }

    @Override
    public void onRunEnd() {
        setEnabledState(true);
    }

    /**
     * Runs inside the observable model's realm. The disposed check on the slider lets a job that
     * ends after teardown still update the view state.
     */
    private void setEnabledState(final boolean enabled) {
        searchModel.getObservableModel().getRealm().exec(() -> {
            if (!slider.isDisposed()) {
                slider.setEnabled(enabled);
            }
            searchModel.getViewState().setEnabled(enabled);
        });
    }

    public TabItemSearchModel getSearchModel() {
        return searchModel;
    }

    public RangeSlider getSlider() {
        return slider;
    }

    public void initToolBar(ViewerEvent event) {
        createMenu(event);
    }

    public int getTotalRows() {
        return getDataSet().getTotalRowCount();
    }

    public ResultTable getResultTable() {
        return resultTable;
    }

    public void refreshOptions() {
        options.refresh();
    }

    public static int modeFlag;
    /**
     * Roles by index: 0 is the query warning, 1 the viewer-creation error prefix, 2 is compared
     * with SWT.getPlatform(), 3 is the slider job's task name, and 4 and 5 are header titles.
     */
    private static final String[] TEXTS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR masking applied to the string table entries.
    private static String decode(String encoded) {
        // XOR undoes itself, so the same routine both masks and unmasks a string.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask depends only on the position modulo 5, so the five masks repeat for indexes
            // 0, 5, 10 and so on.
            switch (index % 5) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 8;
                    break;
                default:
                    mask = 83;
                    break;
            }
            // Each mask is below 128, so only the low seven bits of a character can change.
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }
}
