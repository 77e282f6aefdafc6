package com.lannevan.ui.functor.model;

import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.result.ResultEntry;
import com.lannevan.core.api.result.StructuredEntry;
import com.lannevan.ui.model.CloneableModel;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.functor.view.tags.TagComparator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

/**
 * Model for search results presented in tabular format in Ui.
 */
public class ResultModel implements CloneableModel, DisposableModel {
  /**
   * Global state flag shared by the models.
   */
  @SuppressWarnings({"PMD.FieldNamingConventions",
                     "CPD-START"})
  public static boolean debugFlag;

  private final SearchEventNotifier notifier = new SearchEventNotifier();

  private final Map<DataPath, Set<String>> tagsByKey = new HashMap<>();

  private final List<ResultEntry> entries = new ArrayList<>();

  private final boolean headerEnabled;
  private final boolean footerEnabled;
  private final boolean tagsEnabled;
  private boolean expanded;
  private String filterText;
  private ResultEntry selectedEntry;

  private ResultCollector delegate;
  private boolean dirty;
  private boolean disposed;

  private boolean disposable = true;

  /**
   * Constructor.
   */
  public ResultModel() {
    this(true, true, true);
  }

  /**
   * Constructor.
   *
   * @param headerEnabled true if header enabled
   * @param footerEnabled true if footer enabled
   * @param tagsEnabled   true if tags enabled
   */
  public ResultModel(final boolean headerEnabled, final boolean footerEnabled, final boolean tagsEnabled) {
    this.headerEnabled = headerEnabled;
    this.footerEnabled = footerEnabled;
    this.tagsEnabled = tagsEnabled;
  }

  /**
   * Returns selected result entry.
   *
   * @return result entry
   */
  public ResultEntry getSelectedEntry() {
    return selectedEntry;
  }

  /**
   * Sets selected result entry.
   *
   * @param entry result entry
   */
  public void setSelectedEntry(final ResultEntry entry) {
    if (selectedEntry != entry) {
      selectedEntry = entry;
      notifier.notifyEntry(entry);
    }
  }

  /**
   * Returns true if header enabled.
   *
   * @return true if header currently enabled
   */
  public boolean getHeaderEnabled() {
    return headerEnabled;
  }

  /**
   * Returns true if current sumarization expanded.
   *
   * @return true if currently expanded
   */
  public boolean getExpanded() {
    return expanded;
  }

  /**
   * Sets expanded flag.
   *
   * @param expanded true if sumarization expanded
   */
  public void setExpanded(final boolean expanded) {
    if (this.expanded != expanded) {
      this.expanded = expanded;
      notifier.notifyBoolean(expanded);
    }
  }

  /**
   * Returns current filter text.
   *
   * @return current filter text
   */
  public String getFilterText() {
    return filterText;
  }

  /**
   * Sets filter text.
   *
   * @param filterText filter text
   */
  public void setFilterText(final String filterText) {
    if (!Objects.equals(this.filterText, filterText)) {
      this.filterText = filterText;
      notifier.notifyString(filterText);
    }
  }

  /**
   * Returns map of tags with field it belogs to as a key.
   *
   * @return map of tags
   */
  public Map<DataPath, Set<String>> getTagsByKey() {
    return Collections.unmodifiableMap(tagsByKey);
  }

  /**
   * Adds tags.
   *
   * @param tagMap add tags to current model
   */
  public void addTags(final Map<DataPath, Set<String>> tagMap) {
    if (!CollectionUtils.isEmpty(tagMap)) {
      tagsByKey.putAll(tagMap);
      notifier.notifyMap(tagsByKey);
    }
  }

  /**
   * Returns list of column labels for output table.
   *
   * @return list of column labels
   */
  public List<String> getHeaderLabels() {
    final List<String> labels = new ArrayList<>();
    if (headerEnabled) {
      labels.add(LABELS[3]);
    }
    labels.add(LABELS[0]);
    if (tagsEnabled) {
      labels.addAll(getSortedTags());
    }
    if (footerEnabled) {
      labels.add(LABELS[2]);
    }
    labels.add(LABELS[1]);
    return labels;
  }

  /**
   * Returns sorted list of tags collected for search results.
   *
   * @return sorted list of tags
   */
  public List<String> getSortedTags() {
    return tagsByKey.values()
      .stream()
      .flatMap(Set::stream)
      .sorted(new TagComparator(tagsByKey))
      .collect(Collectors.toList());
  }

  public SearchEventNotifier getNotifier() {
    return notifier;
  }

  /**
   * Adds list of result entries to this model.
   *
   * @param resultEntries result entries
   */
  public void addEntries(final Collection<ResultEntry> resultEntries) {
    if (!resultEntries.isEmpty()) {
      synchronized (entries) {
        entries.addAll(resultEntries);
        indexTags(entries);
        notifier.notifyList(entries);
      }
    }
  }

  /**
   * Sets list of search results.
   *
   * @param resultEntries result entries
   */
  public void setEntries(final Collection<ResultEntry> resultEntries) {
    synchronized (entries) {
      entries.clear();
      entries.addAll(resultEntries);
      indexTags(entries);
      notifier.notifyList(entries);
    }
  }

  /**
   * Collects indexed tags and notifies the map listeners when new ones were indexed.
   *
   * @param collection result entries
   * @param <T>        subtype of ResultEntry
   */
  private <T extends ResultEntry> void indexTags(final Collection<T> collection) {
    final int indexed = tagsByKey.size();
    for (final ResultEntry resultEntry : collection) {
      if (StructuredEntry.class.equals(resultEntry.getClass())) {
        final StructuredEntry structured = (StructuredEntry) resultEntry;
        final DataPath path = resultEntry.getDescriptor().getPath();
        if (!tagsByKey.containsKey(path)) {
          tagsByKey.put(path, structured.getTags());
        }
      }
    }
    if (tagsByKey.size() > indexed) {
      notifier.notifyMap(tagsByKey);
    }
  }

  /**
   * Returns list of entries.
   *
   * @return list of entries
   */
  public List<ResultEntry> getEntries() {
    return Collections.unmodifiableList(entries);
  }

  /**
   * Adds single result entry.
   *
   * @param entry result entry
   */
  public void addEntry(final NoOpResultEntry entry) {
    entries.add(entry);
    notifier.notifyList(entries);
  }

  /**
   * Returns number of result entries in this model.
   *
   * @return entry count
   */
  public int getEntryCount() {
    return entries.size();
  }

  /**
   * Sets delegate that is disposed together with this model.
   *
   * @param resultPlugin result collector
   */
  public void setDelegate(final ResultCollector resultPlugin) {
    this.delegate = resultPlugin;
  }

  /**
   * Returns current delegate.
   *
   * @return delegate or null if not set
   */
  public ResultCollector getDelegate() {
    return delegate;
  }

  /**
   * Resets result model excluding setting of other options.
   */
  public void reset() {
    setSelectedEntry(null);
    clearEntries();
  }

  /**
   * Removes previously collected entries and tags.
   */
  public void resetAll() {
    clearTags();
    clearEntries();
    setSelectedEntry(null);
  }

  /**
   * Clears result entries.
   */
  private void clearEntries() {
    if (!entries.isEmpty()) {
      entries.clear();
      notifier.notifyList(entries);
    }
  }

  /**
   * Clears tags.
   */
  private void clearTags() {
    if (!tagsByKey.isEmpty()) {
      tagsByKey.clear();
      notifier.notifyMap(tagsByKey);
    }
  }

  /**
   * Disposes plugins associate with result model.
   */
  @Override
  public void disposeModel() {
    if (!disposed && disposable) {
      if (delegate != null) {
        delegate.dispose();
        this.delegate = null;
      }
      disposed = true;
    }
  }

  /**
   * Returns true if current model is disposed.
   *
   * @return true if this model is disposed and should not contain any data
   */
  @Override
  public boolean isDisposed() {
    return disposed;
  }

  /**
   * Returns clone of result model.
   *
   * @return clone of current result model
   */
  @Override
  public ResultModel cloneModel() {
    final ResultModel clone = new ResultModel(headerEnabled, footerEnabled, tagsEnabled);
    clone.tagsByKey.putAll(tagsByKey);
    clone.filterText = filterText;
    clone.expanded = expanded;
    clone.entries.addAll(entries);
    clone.selectedEntry = selectedEntry;
    return clone;
  }

  /**
   * Returns dirty flag.
   *
   * @return true if dirty flag is set
   */
  public boolean getDirty() {
    return dirty;
  }

  /**
   * Sets dirty flag.
   *
   * @param dirty true if model has changed
   */
  public void setDirty(final boolean dirty) {
    this.dirty = dirty;
  }

  /**
   * Returns true if this model supports disposing.
   *
   * @return true if this model may be disposed
   */
  @Override
  public boolean isDisposable() {
    return disposable;
  }

  /**
   * Sets disposable flag.
   *
   * @param state true if model may be disposed
   */
  @Override
  public void setDisposable(final boolean state) {
    this.disposable = state;
  }

  protected static final int DEFAULT_PAGE_SIZE = 50;
  protected static final int MAX_PAGE_SIZE = 100;

  @SuppressWarnings("checkstyle:MultipleStringLiterals")
  private static final String[] LABELS = {"", "", "", ""};
}
