package com.lannevan.ui.functor.model;

import com.lannevan.core.api.preferences.UserPreferencesModel;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.labels.RealmUtil;
import com.lannevan.ui.functor.histogram.Bucket;
import com.lannevan.ui.functor.histogram.Histogram;
import com.lannevan.ui.functor.search.state.ResultViewState;
import com.lannevan.ui.functor.view.result.a.ClassStructureModel;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;

/**
 * Result model for preference dependent views.
 */
public class PreferenceResultModel extends ResultModel {
  private final UserPreferencesModel preferences;
  private final Histogram pager = new Histogram(DEFAULT_PAGE_SIZE, MAX_PAGE_SIZE);
  private final ClassStructureModel structure = new ClassStructureModel();

  private String searchText;

  private SearchFilterModel settings;

  private boolean autoScroll;
  private boolean highlightLogLevels;
  private boolean filterOutResults;

  private final IObservableSet selectedNames;

  private boolean headerVisible = true;
  private final FlagListeners bindings = new FlagListeners();
  private boolean storeDataInDb;
  private boolean showDetails;
  private boolean showSummary;
  private boolean showTrace;
  private boolean showErrors;
  private boolean compactView;
  private boolean disposed;

  private boolean disposable = true;

  private volatile boolean running;
  private boolean clearPending;
  private final EnabledState enabledState = new EnabledState();

  /**
   * Constructor.
   *
   * @param realm realm
   */
  public PreferenceResultModel(final Realm realm) {
    super();
    selectedNames = new WritableSet(realm, new HashSet<>(), String.class);
    preferences = ApplicationRegistry.getBean(UserPreferencesController.class)
      .getPreferences();
    this.settings = new SearchFilterModel(preferences);
    this.highlightLogLevels = preferences.getResultOptions()
      .getHighlightLogLevels();
    this.filterOutResults = preferences.getResultOptions()
      .getFilterOutResults();
    this.storeDataInDb = preferences.getResultOptions()
      .getStoreDataInDb();
    if (ResultModel.debugFlag) {
      AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
    }
  }

  /**
   * Returns last search text.
   *
   * @return search text
   */
  public String getSearchText() {
    return searchText;
  }

  /**
   * Sets last search text.
   *
   * @param searchText searched text to set
   */
  public void setSearchText(final String searchText) {
    this.searchText = searchText;
  }

  /**
   * Returns search filter settings.
   *
   * @return settings
   */
  public SearchFilterModel getSettings() {
    return settings;
  }

  /**
   * Returns true if filter removes non matching results.
   *
   * @return true if non matching results are removed
   */
  public boolean getFilterOutResults() {
    return filterOutResults;
  }

  /**
   * Sets true if filter should remove non matching results.
   *
   * @param filterOutResults true if result filtered out
   */
  public void setFilterOutResults(final boolean filterOutResults) {
    if (this.filterOutResults != filterOutResults) {
      this.filterOutResults = filterOutResults;
      bindings.notifyValidity(filterOutResults);
    }
  }

  /**
   * Auto scroll flag.
   *
   * @return true if auto scroll is enabled
   */
  public boolean getAutoScroll() {
    return autoScroll;
  }

  /**
   * Set auto scroll flag.
   *
   * @param autoScroll true if auto scroll is enabled
   */
  public void setAutoScroll(final boolean autoScroll) {
    if (this.autoScroll != autoScroll) {
      this.autoScroll = autoScroll;
      bindings.notifyEnabled(autoScroll);
    }
  }

  /**
   * Returns true if log levels are highlighted in result table.
   *
   * @return true if log levels are highlighted in result table
   */
  public boolean getHighlightLogLevels() {
    return highlightLogLevels;
  }

  /**
   * Sets true if log levels are highlighted.
   *
   * @param highlightLogLevels true if log levels are highlighted in result table
   */
  public void setHighlightLogLevels(final boolean highlightLogLevels) {
    if (this.highlightLogLevels != highlightLogLevels) {
      this.highlightLogLevels = highlightLogLevels;
      bindings.notifyReadOnly(highlightLogLevels);
    }
  }

  /**
   * Adds name into internal names set.
   *
   * @param name expanded name
   */
  public void addSelectedName(final String name) {
    selectedNames.add(name);
  }

  /**
   * Returns true if selected names set contains matching name.
   *
   * @param name name to search
   * @return true if contains
   */
  public boolean containsName(final String name) {
    return selectedNames.contains(name);
  }

  /**
   * Clears all collected names.
   */
  public void clearSelectedNames() {
    selectedNames.clear();
  }

  /**
   * Returns number of selected names.
   *
   * @return count
   */
  public int countSelectedNames() {
    return selectedNames.size();
  }

  @Override
  public List<String> getHeaderLabels() {
    final List<String> headerLabels = new ArrayList<>();
    headerLabels.add(TEXTS[2]);
    headerLabels.add(TEXTS[3]);
    headerLabels.addAll(getSortedTags());
    headerLabels.add(TEXTS[5]);
    headerLabels.add(TEXTS[4]);
    return headerLabels;
  }

  @Override
  public void addEntries(final Collection<ResultEntry> resultEntries) {
    if (!resultEntries.isEmpty()) {
      super.addEntries(resultEntries);
      collectNames(resultEntries);
    }
  }

  /**
   * Adds entries into page histogram.
   *
   * @param items page entries
   */
  public void addPageEntries(final Collection<ResultEntry> items) {
    if (items.size() > 0) {
      pager.addAll(items);
    }
  }

  /**
   * Adds collected names to the selected names; structured entries are not supported.
   *
   * @param resultEntries event entries
   */
  private void collectNames(final Collection<? extends ResultEntry> resultEntries) {
    final Set<String> names = new HashSet<>();
    for (final ResultEntry entry : resultEntries) {
      if (entry instanceof StructuredEntry) {
        throw new IllegalStateException(TEXTS[0]);
      }
    }
    selectedNames.addAll(expandNames(names));
  }

  /**
   * Selects names of the class structure that start with text.
   *
   * @param text to match only beginning matching names
   */
  public void selectMatching(final String text) {
    selectedNames.addAll(findMatchingNames(text));
  }

  /**
   * Deselects names of the class structure that start with text.
   *
   * @param text to match only beginning matching names
   */
  public void deselectMatching(final String text) {
    selectedNames.removeAll(findMatchingNames(text));
  }

  /**
   * Returns true if names contains item starting from text.
   *
   * @param text match
   * @return true if any name starts with text
   */
  public boolean hasMatchingName(final String text) {
    final String normalized = normalize(text);
    for (final Object name : selectedNames.toArray()) {
      if (normalize(name.toString())
        .startsWith(normalized)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns names of the class structure starting with text.
   *
   * @param text match
   * @return set of matching names
   */
  private Collection<String> findMatchingNames(final String text) {
    final Set<String> names = new HashSet<>();
    final String normalized = normalize(text);
    for (final Object name : structure.getAllNames()) {
      if (name.toString()
        .startsWith(normalized)) {
        names.add(name.toString());
      }
    }
    return names;
  }

  /**
   * Returns normalized name.
   *
   * @param name text
   * @return name normalized name
   */
  private String normalize(final String name) {
    String normalized = new StringBuilder("").append(name)
      .toString();
    if (name.startsWith("")) {
      normalized = name;
    }
    return normalized;
  }

  /**
   * Returns collected names expanded.
   *
   * @param names set of names
   * @return prefixed names
   */
  private Collection<String> expandNames(final Set<String> names) {
    final Set<String> result = new HashSet<>();
    for (final String name : names) {
      result.addAll(buildPrefixes(name));
    }
    return result;
  }

  /**
   * Returns expanded tag name.
   *
   * @param name tag name to expand into prefixes
   * @return list of prefixed names
   */
  private Collection<String> buildPrefixes(final String name) {
    final Set<String> prefixed = new HashSet<>();
    final StringBuilder builder = new StringBuilder();
    for (final String item : name.split(TEXTS[1])) {
      if (!item.isEmpty()) {
        builder.append("")
          .append(item);
        prefixed.add(builder.toString());
      }
    }
    return prefixed;
  }

  /**
   * Returns page buckets.
   *
   * @return page buckets
   */
  public List<Bucket> getPagedEntries() {
    return pager.getBuckets();
  }

  public ClassStructureModel getStructure() {
    return structure;
  }

  /**
   * Returns clone of result model.
   *
   * @return clone of current result model
   */
  @Override
  public PreferenceResultModel cloneModel() {
    final boolean debugFlag = ResultModel.debugFlag;
    final PreferenceResultModel clone = new ResultViewState(RealmUtil.getRealm());
    clone.addTags(getTagsByKey());
    clone.setFilterText(getFilterText());
    clone.setExpanded(getExpanded());
    clone.addEntries(getEntries());
    clone.setSelectedEntry(getSelectedEntry());
    clone.searchText = searchText;
    clone.settings = settings.clone();
    clone.autoScroll = autoScroll;
    clone.highlightLogLevels = highlightLogLevels;
    clone.filterOutResults = filterOutResults;
    clone.selectedNames.addAll(selectedNames);
    if (!AbstractItemModel.equalityToggle) {
      return clone;
    }
    ResultModel.debugFlag = !debugFlag;
    return clone;
  }

  @Override
  public void reset() {
    super.reset();
    pager.clear();
    settings.reset();
    structure.clear();
    selectedNames.clear();
    bindings.notifyActions();
    setHeaderVisible(true);
    setShowDetails(false);
    setShowSummary(false);
  }

  @Override
  public void resetAll() {
    super.resetAll();
    setAutoScroll(false);
    pager.clear();
    bindings.notifyActions();
    settings.reset();
    structure.clear();
    selectedNames.clear();
    setHeaderVisible(true);
    setShowDetails(false);
    setShowSummary(false);
  }

  /**
   * Disposes plugins associate with result model.
   */
  @Override
  public void disposeModel() {
    if (!disposed) {
      if (disposable) {
        super.disposeModel();
        pager.clear();
        selectedNames.clear();
        structure.clear();
        settings.reset();
        selectedNames.dispose();
        this.disposed = true;
      }
    }
  }

  /**
   * Returns true if this model is disposed and should not contain any data.
   *
   * @return true if model has been disposed
   */
  @Override
  public boolean isDisposed() {
    return disposed;
  }

  @Override
  public boolean isDisposable() {
    return disposable;
  }

  @Override
  public void setDisposable(final boolean state) {
    this.disposable = state;
  }

  /**
   * Sets page entries.
   *
   * @param page active page
   */
  public void setPageEntries(final List<ResultEntry> page) {
    if (!page.isEmpty()) {
      pager.remove(page);
    }
  }

  /**
   * Enables or disables paging.
   *
   * @param paging indicates is paging currently in use
   */
  public void setPagerEnabled(final boolean paging) {
    pager.setCaching(paging);
  }

  /**
   * Enables/disables compact view option.
   *
   * @param compactView true if result viewer is compacted
   */
  public void setCompactView(final boolean compactView) {
    this.compactView = compactView;
  }

  /**
   * Returns true if compact view option is enabled.
   *
   * @return true if compacted view option is enabled
   */
  public boolean getCompactView() {
    return compactView;
  }

  /**
   * Sets true if header area is visible.
   *
   * @param headerVisible true if header is visible
   */
  public void setHeaderVisible(final boolean headerVisible) {
    if (this.headerVisible != headerVisible) {
      this.headerVisible = headerVisible;
      bindings.notifySelection(headerVisible);
    }
  }

  /**
   * Returns true when search results are stored into Db.
   *
   * @return true if search results are stored into Db
   */
  public boolean getStoreDataInDb() {
    return storeDataInDb;
  }

  /**
   * Sets store data in Db value.
   *
   * @param storeDataInDb true if results should be stored into Db
   */
  public void setStoreDataInDb(final boolean storeDataInDb) {
    if (this.storeDataInDb != storeDataInDb) {
      this.storeDataInDb = storeDataInDb;
      bindings.notifyFocus(storeDataInDb);
    }
  }

  /**
   * Returns true if details are shown.
   *
   * @return true if details shown
   */
  public boolean getShowDetails() {
    return showDetails;
  }

  /**
   * Sets true if details are shown.
   *
   * @param disclose true if details are shown
   */
  public void setShowDetails(final boolean disclose) {
    if (showDetails != disclose) {
      showDetails = disclose;
      bindings.notifyLoading(disclose);
    }
  }

  /**
   * Returns true if summary is shown.
   *
   * @return true if summary shown
   */
  public boolean getShowSummary() {
    return showSummary;
  }

  public void setShowSummary(final boolean showSummary) {
    if (this.showSummary != showSummary) {
      this.showSummary = showSummary;
      bindings.notifyDirty(showSummary);
    }
  }

  /**
   * Returns show trace flag.
   *
   * @return true if trace is shown
   */
  public boolean getShowTrace() {
    return showTrace;
  }

  public void setShowTrace(final boolean showTrace) {
    if (this.showTrace != showTrace) {
      this.showTrace = showTrace;
      bindings.notifyVisibility(showTrace);
    }
  }

  /**
   * Returns show errors flag.
   *
   * @return true if errors are shown
   */
  public boolean getShowErrors() {
    return showErrors;
  }

  public void setShowErrors(final boolean showErrors) {
    if (this.showErrors != showErrors) {
      this.showErrors = showErrors;
      bindings.notifyExpansion(showErrors);
    }
  }

  public FlagListeners getBindings() {
    return bindings;
  }

  /**
   * Returns true while a search or tail fills this model.
   *
   * @return true while running
   */
  public boolean isRunning() {
    return running;
  }

  /**
   * Makes the model read-only while a search or tail fills it.
   *
   * @param running true while running
   */
  public void setReadOnly(final boolean running) {
    this.running = running;
  }

  /**
   * Adds the results of a running search to this model and to its result collector.
   *
   * @param results new results
   */
  public void appendResults(final Collection<ResultEntry> results) {
    addEntries(results);
    if (getDelegate() != null) {
      getDelegate().addEntries(results);
    }
  }

  /**
   * Adds names (e.g. loggers of new results) to the class structure and selects them.
   *
   * @param names names to add
   */
  public void applyFilters(final List<String> names) {
    for (final String name : names) {
      structure.addPath(name);
    }
    selectedNames.addAll(expandNames(new HashSet<>(names)));
  }

  public void setClearPending(final boolean clearPending) {
    this.clearPending = clearPending;
  }

  /**
   * Clears the results shown so far, also from the result collector.
   */
  public void clearResults() {
    reset();
    if (getDelegate() != null) {
      getDelegate().clear();
    }
    clearPending = false;
  }

  public EnabledState getEnabledState() {
    return enabledState;
  }

  /**
   * Enables or disables the views of this model.
   *
   * @param enabled true if enabled
   */
  public void setEnabled(final boolean enabled) {
    enabledState.fire(enabled);
  }

  /**
   * Listeners of whether the views of the model are enabled.
   */
  public static final class EnabledState extends ListenerNotifier {
    private final List<ValueListener<Boolean>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(final ValueListener<Boolean> listener) {
      listeners.add(listener);
    }

    public void removeListener(final ValueListener<Boolean> listener) {
      listeners.remove(listener);
    }

    private void fire(final boolean enabled) {
      notifyBooleans(listeners, enabled);
    }
  }

  private static final String[] TEXTS = {"", "", "", "", "", ""};
}
