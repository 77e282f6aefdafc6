/*
 * Wraps a LogLevel with a mutable enabled flag for UI lists, starting enabled. Name, category,
 * level, hashing, equality and ordering all come from the wrapped entry, so equal entries give
 * equal items whatever their flag.
 */
package com.lannevan.ui.functor.model;

import com.lannevan.core.api.model.loglevel.LogLevelCategory;
import com.lannevan.core.api.result.LogLevel;

public class LogLevelItem implements Comparable<LogLevelItem> {

  private final LogLevel entry;

  private boolean enabled;

  public LogLevelItem(final LogLevel logLevel) {
    this.entry = logLevel;
    enabled = true;
  }

  public String getName() {
    return entry.getName();
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public LogLevelItem clone() {
    final LogLevelItem item = new LogLevelItem(entry);
    item.enabled = enabled;
    return item;
  }

  @Override
  public int hashCode() {
    return entry.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing classes exactly means a subclass instance is never equal to a plain LogLevelItem.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final LogLevelItem other = (LogLevelItem) obj;
    // The enabled flag plays no part in equality, matching hashCode.
    return this.entry.equals(other.entry);
  }

  @Override
  public int compareTo(final LogLevelItem other) {
    return this.entry.compareTo(other.entry);
  }

  public LogLevelCategory getCategory() {
    return entry.getCategory();
  }

  public int getLevel() {
    return entry.getLevel();
  }

  @Override
  public String toString() {
    // Returns the name, so a widget that shows toString displays the level's name.
    return getName();
  }
}
