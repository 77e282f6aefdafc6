/*
 * Extends the preference-backed result model with the run state of one search tab. start records
 * the request and marks the run started and in progress, while the running checks read the
 * inherited isRunning. setReadOnly, the selection setter and several preference setters first
 * update the inherited model and then tell their observers or SearchPreferences. Many members are
 * aliases over inherited state: forward and backward navigation map to the show-trace and
 * show-errors flags, and the result set and input both map to the delegate collector.
 */
package com.lannevan.ui.functor.search.state;

import com.lannevan.core.api.request.ApiRequestContext;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.SplitEntry;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.common.observer.EntryObserver;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.functor.model.ResultCollector;
import com.lannevan.ui.functor.search.filter.FilterSelection;
import com.lannevan.ui.functor.search.result.UpdateEvent;
import com.lannevan.ui.observer.ListBroadcaster;

import org.eclipse.core.databinding.observable.Realm;

/**
 * Result state of one search tab as the result views see it: the run of its search or tail, the collector of its
 * results, what is selected and the find settings.
 */
public class ResultViewState extends PreferenceResultModel {

    /** Observers of one value. */
    public static class Observers<T> extends ListBroadcaster<T> {

        public void addObserver(final EntryObserver<T> observer) {
            addListener(observer);
        }

        public void removeObserver(final EntryObserver<T> observer) {
            removeListener(observer);
        }
    }

    /**
     * One selection object lives as long as the state, and getSelection and getFilterSelection
     * both return it.
     */
    private final FilterSelection filterSelection = new FilterSelection();
    private final SearchPreferences searchPreferences = new SearchPreferences();
    /**
     * Receives the new flag on every setReadOnly call.
     */
    private final Observers<Boolean> runningState = new Observers<>();
    private final Observers<ResultEntry> selectionObservers = new Observers<>();

    /**
     * Context of the last started run; it stays set after the run ends, so isCancelled can still
     * inspect it.
     */
    private ApiRequestContext request;
    /**
     * Set by start and never cleared, so isFinished stays false until a first run starts.
     */
    private boolean started;
    private boolean resultSetCreated;
    private boolean presorted;
    private boolean sortPending;
    /**
     * Only setInProgress clears this flag, so isBusy can stay true after isRunning has turned
     * false.
     */
    private boolean inProgress;
    private boolean complete;
    private boolean initial = true;

    public ResultViewState(final Realm realm) {
        super(realm);
    }

    /** Starts a run of the search or tail that the request context controls. */
    public void start(final ApiRequestContext request) {
        this.request = request;
        started = true;
        inProgress = true;
        // A new run drops the completed mark left by the previous run.
        complete = false;
    }

    @Override
    public void setReadOnly(final boolean running) {
        // The inherited flag changes first, so observers that query the state see the new value.
        super.setReadOnly(running);
        runningState.notifyListeners(running);
        searchPreferences.notifySearch(running);
    }

    public Observers<Boolean> getRunningState() {
        return runningState;
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean isBusy() {
        return inProgress;
    }

    public boolean isStopped() {
        return !isRunning();
    }

    /**
     * Example: before any start this is false even though isStopped is true, and after a run ends
     * both are true.
     */
    public boolean isFinished() {
        return started && !isRunning();
    }

    public boolean isCancelled() {
        // Only a request that is a CancellationToken can report cancellation; any other request,
        // or none, counts as not cancelled.
        return request instanceof CancellationToken && ((CancellationToken) request).isCancelled();
    }

    public boolean isCompleted() {
        // True for a finished run that was not cancelled, whether or not setComplete was called.
        return isFinished() && !isCancelled();
    }

    public boolean isNavigationDisabled() {
        return isRunning();
    }

    /** Rows cannot be removed while the search or tail adds rows. */
    public boolean isRemovalBlocked() {
        return isRunning();
    }

    /** Marks that the finished search's results are complete (e.g. sorted). */
    public void setComplete(final boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isColorByLevel() {
        return getHighlightLogLevels();
    }

    public void setInProgress(final boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void setInitial(final boolean initial) {
        this.initial = initial;
    }

    public void setPresorted(final boolean presorted) {
        this.presorted = presorted;
    }

    public void setSortPending(final boolean sortPending) {
        this.sortPending = sortPending;
    }

    public void setForwardEnabled(final boolean enabled) {
        // Stored in the inherited show-trace flag, which canLoadFirst reads back.
        setShowTrace(enabled);
    }

    public void setBackwardEnabled(final boolean enabled) {
        // Stored in the inherited show-errors flag, which canLoadLast reads back.
        setShowErrors(enabled);
    }

    /** Whether the table may jump to the previous match (find previous). */
    public boolean canLoadLast() {
        return getShowErrors();
    }

    /** Whether the table may jump to the next match (find next). */
    public boolean canLoadFirst() {
        return getShowTrace();
    }

    public ResultCollector getResultSet() {
        // The result set and the input are the same inherited delegate, so setResultSet changes
        // both.
        return getDelegate();
    }

    public void setResultSet(final ResultCollector resultSet) {
        setDelegate(resultSet);
    }

    public void setResultSetCreated(final boolean created) {
        resultSetCreated = created;
    }

    /** The collector the table views open: the tab's result collector. */
    public ResultCollector getInput() {
        return getDelegate();
    }

    public void notifyUpdate(final UpdateEvent event) {
        // Ignores the event and passes the current running flag on to the search preferences.
        searchPreferences.notifySearch(isRunning());
    }

    @Override
    public void setSelectedEntry(final ResultEntry entry) {
        super.setSelectedEntry(entry);
        // Observers are told after the inherited selection is set, and a null entry is passed
        // through as it is.
        selectionObservers.notifyListeners(entry);
    }

    public void setSplitEntry(final SplitEntry entry) {
        // A split entry goes through the same selection path, so selection observers see it too.
        setSelectedEntry(entry);
    }

    public Observers<ResultEntry> getSelectionObservers() {
        return selectionObservers;
    }

    public FilterSelection getFilterSelection() {
        return filterSelection;
    }

    public FilterSelection getSelection() {
        return getFilterSelection();
    }

    public SearchPreferences getSearchPreferences() {
        return searchPreferences;
    }

    @Override
    public void setFilterOutResults(final boolean filterOutResults) {
        super.setFilterOutResults(filterOutResults);
        // The inherited flag is set first, and then the matches-only listeners receive the same
        // value.
        searchPreferences.notifyMatchesOnly(filterOutResults);
    }

    @Override
    public void setHighlightLogLevels(final boolean highlightLogLevels) {
        super.setHighlightLogLevels(highlightLogLevels);
        // The inherited flag is set first, and then a redraw is requested with the new value.
        searchPreferences.notifyRedraw(highlightLogLevels);
    }

    @Override
    public void clearResults() {
        super.clearResults();
        // The results are cleared before listeners are asked to refresh, so a refresh sees the
        // empty state.
        searchPreferences.notifyRefresh();
    }
}
