/*
 * Holds the state that result viewers share: a control, a data set, viewer options, a view state
 * taken from the attached component, a row filter, a job queue and four listener lists. Subclasses
 * call the protected activate, deactivate and fire methods to deliver events. Each fire method
 * builds one fresh SWT Event whose widget is the current control. Two atomic flags guard addRows:
 * the updating flag is raised while rows are added and is read back by hasRows, and the flag set
 * by setBusy is read back by isLoaded. reset detaches the row filter and drops the data set,
 * listeners and job queue, so setDataSet must be called again before setRowFilter.
 */
package com.lannevan.ui.table.contextmenu;

import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.functor.view.ViewerEvent;
import com.lannevan.ui.functor.view.ViewerOptions;
import com.lannevan.ui.table.columns.DataModelViewerComponent;
import com.lannevan.ui.table.columns.JobQueue;
import com.lannevan.ui.table.data.model.ChartUpdateListener;
import com.lannevan.ui.table.data.model.DataSet;
import com.lannevan.ui.table.data.model.TableModelException;
import com.lannevan.ui.table.data.model.TableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Default implementation of {@link ResultViewer}.
 *
 */
public abstract class AbstractTableViewer implements ResultViewer {

    /** Viewer control. */
    private Control control;

    /** Viewer content model. */
    private DataSet contentModel;

    /** Handled viewer options. */
    private ViewerOptions view;

    /** Data view. */
    private ResultViewState dataSource;

    /** Internal filter. */
    private ChartUpdateListener rowFilter;

    /** Internal job queue. */
    private JobQueue jobQueue;

    /** Internal updating flag. */
    private final AtomicBoolean updating = new AtomicBoolean();

    /** Internal viewer frozen state. */
    private final AtomicBoolean frozen = new AtomicBoolean();

    /** Viewer ancestor component. */
    private DataModelViewerComponent viewerComponent;

    /** Search model support. */
    private TabItemSearchModel searchModel;

    /** Lifecycle listeners. */
    private final List<ShowHideListener> lifecycleListeners = new ArrayList<ShowHideListener>();

    /** Widget selection listeners. */
    private final List<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

    /** Widget selection listeners list of type 2. */
    private final List<SelectionListener> defaultSelectionListeners = new ArrayList<SelectionListener>();

    /** Event listeners. */
    private final List<Listener> eventListeners = new ArrayList<Listener>();

    /**
     * This field is static, so one value is shared by every instance of every subclass.
     */
    public static int sharedCounter = 0;

    /** Assertion messages of {@link #addRows(TableRow...)}. */
    private static final String[] MESSAGES = { decode(""), decode("") };

    /**
     * XOR-decodes an embedded message literal.
     *
     * @param encoded Encoded literal
     * @return Decoded string
     */
    private static String decode(final String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5, so the five masks
        // repeat along the string. For example, the character at index 7 uses the case for 7 % 5 =
        // 2. Applying the function twice gives back the input.
        final char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 7;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        // The result is interned, so equal decoded strings share one String instance.
        return new String(chars).intern();
    }

    /** {@inheritDoc} */
    @Override
    public void setSearchModel(final TabItemSearchModel searchModel) {
        this.searchModel = searchModel;
    }

    public TabItemSearchModel getSearchModel() {
        return this.searchModel;
    }

    /** {@inheritDoc} */
    @Override
    public Control getControl() {
        return control;
    }

    public void setControl(final Control control) {
        this.control = control;
    }

    /** {@inheritDoc} */
    @Override
    public void attachComponent(final DataModelViewerComponent component) {
        this.viewerComponent = component;
        // The view state is read once, through the component's search model, when the component is
        // attached. Nothing else in this class assigns dataSource, and a null component fails
        // here.
        this.dataSource = component.getSearchModel().getViewState();
    }

    public DataModelViewerComponent getViewerComponent() {
        return this.viewerComponent;
    }

    /**
     * This is an empty hook that subclasses can override to react to viewer events.
     */
    public void onViewUpdate(final ViewerEvent event) {
    }

    /** {@inheritDoc} */
    @Override
    public void setDataSet(final DataSet dataSet) {
        this.contentModel = dataSet;
    }

    /** {@inheritDoc} */
    @Override
    public DataSet getDataSet() {
        return this.contentModel;
    }

    public ResultViewState getDataSource() {
        return this.dataSource;
    }

    /** {@inheritDoc} */
    @Override
    public ViewerSorter getSorter() {
    	// No sorter is supplied by default, so a subclass that sorts must override this.
    	return null;
    }

    /** {@inheritDoc} */
    public int getDefaultSortIndex() {
    	return 0;
    }

    /**
     * Written by addRows around its work and read back by hasRows.
     */
    public void setUpdating(final boolean updating) {
        this.updating.set(updating);
    }

    /**
     * Return {@code true} if the viewer is in updating state.
     *
     * @return {@code true} if the viewer is in updating state
     */
    /** {@inheritDoc} */
    @Override
    public boolean hasRows() {
        // Reports the updating flag, which is true while an addRows call is running or after an
        // explicit setUpdating(true).
        return this.updating.get();
    }

    /** {@inheritDoc} */
    @Override
    public void setBusy(final boolean value) {
        // Stores into the frozen flag, which isLoaded reports.
        this.frozen.set(value);
    }

    /** {@inheritDoc} */
    @Override
    public void addFilter(final ViewerFilter filter) {
    }

    /** {@inheritDoc} */
    @Override
    public void addRows(final TableRow... datas) throws TableModelException {
        // Both checks run only when assertions are enabled. With assertions off, addRows goes
        // ahead whatever either flag holds.
        assert !hasRows() : MESSAGES[0];
        assert !isLoaded() : MESSAGES[1];
        // The finally block lowers the flag even when the data set throws TableModelException, so
        // a failed add does not leave hasRows returning true.
        setUpdating(true);
        try {
            // With no data set attached, the given rows are dropped without error.
            if (null != this.contentModel) {
                // Arrays.asList wraps the varargs array as a fixed-size list. A call with no
                // arguments passes an empty list.
                this.contentModel.addRows(Arrays.asList(datas));
            }
        } finally {
            setUpdating(false);
        }
    }

    /**
     * Return viewer load state.
     *
     * @return {@code true} if the viewer was in frozen state
     */
    @Override
    public boolean isLoaded() {
        return frozen.get();
    }

    public void setRowFilter(final ChartUpdateListener filter) {
        this.rowFilter = filter;
        // A data set must be set first, because a null contentModel throws here. The field keeps
        // only the latest filter, and reset detaches only that one.
        this.contentModel.addChartUpdateListener(filter);
    }

    /** {@inheritDoc} */
    @Override
    public ViewerOptions getView() {
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void setView(final ViewerOptions view) {
        this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    public void addVisibilityListener(final ShowHideListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice. Each remove call drops
        // one occurrence.
        lifecycleListeners.add(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeVisibilityListener(final ShowHideListener listener) {
        lifecycleListeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addWidgetSelectionListener(final SelectionListener listener) {
        selectionListeners.add(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeWidgetSelectionListener(final SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addSelectionListener2(final SelectionListener listener) {
        defaultSelectionListeners.add(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeSelectionListener2(final SelectionListener listener) {
        defaultSelectionListeners.remove(listener);
    }

    /**
     * Add listener on an event.
     *
     * @param listener Event listener to add
     */
    /** {@inheritDoc} */
    @Override
    public void addListener(final Listener listener) {
        eventListeners.add(listener);
    }

    /**
     * Remove listener from this event.
     *
     * @param listener Event listener to remove
     */
    /** {@inheritDoc} */
    @Override
    public void removeListener(final Listener listener) {
        eventListeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addMouseWheelListener(final MouseWheelListener listener) {
    }

    /** {@inheritDoc} */
    @Override
    public void removeMouseWheelListener(final MouseWheelListener listener) {
    }

    /** {@inheritDoc} */
    @Override
    public void setJobQueue(final JobQueue jobQueue) {
        this.jobQueue = jobQueue;
    }

    public JobQueue getJobQueue() {
        return jobQueue;
    }

    /**
     * Called on deactivation, calls all life cycle listeners.
     */
    protected void deactivateListeners() {
        // Listeners are notified in the order they were registered.
        lifecycleListeners.forEach(ShowHideListener::onHide);
    }

    /**
     * Called on activation, calls all life cycle listeners.
     */
    protected void activateListeners() {
        lifecycleListeners.forEach(ShowHideListener::onShow);
    }

    /**
     * Fire standard/default selection.
     */
    protected void fireSelection() {
        // One Event object is shared by the whole notification round; only its widget field is
        // set.
        final Event event = new Event();
        event.widget = control;
        // Each listener receives its own SelectionEvent, built from the shared Event, through
        // widgetSelected.
        selectionListeners.forEach(l -> l.widgetSelected(new SelectionEvent(event)));
    }

    /**
     * Fire event.
     */
    protected void fireEvent() {
        final Event event = new Event();
        event.widget = control;
        // The same Event instance goes to every listener, so a field changed by one listener is
        // seen by the listeners after it.
        eventListeners.forEach(l -> l.handleEvent(event));
    }

    /**
     * Perform default selection on control.
     */
    protected void fireDefaultSelection() {
        final Event event = new Event();
        event.widget = control;
        // Listeners registered through addSelectionListener2 are also notified through
        // widgetSelected.
        defaultSelectionListeners.forEach(l -> l.widgetSelected(new SelectionEvent(event)));
    }

    /** {@inheritDoc} */
    @Override
    public void reset() {
        // The filter is detached before the data set reference is dropped, because afterwards it
        // could no longer be reached to detach.
        if (null != contentModel) {
            contentModel.removeChartUpdateListener(rowFilter);
            contentModel = null;
        }
        defaultSelectionListeners.clear();
        selectionListeners.clear();
        lifecycleListeners.clear();
        eventListeners.clear();
        // The control, view options, data source, search model and both flags are left as they
        // are.
        jobQueue = null;
    }
}
