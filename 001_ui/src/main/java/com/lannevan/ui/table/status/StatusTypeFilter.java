package com.lannevan.ui.table.status;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.status3.StatusEntry;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filter to show only the selected object types.
 */
public class StatusTypeFilter extends ViewerFilter {
  
  /** The selected types. */
  private final AtomicReference<Set<Severity>> selectedTypes = new AtomicReference<>(EnumSet.noneOf(Severity.class));

  /**
   * Sets the selected types of things to display.
   *
   * @param types            Types to be displayed.
   */
  public void setSelectedTypes(Severity ... types) {
    EnumSet<Severity> set=EnumSet.noneOf(Severity.class);
    if (types != null)
      Collections.addAll(set,types);
    this.selectedTypes.set(set);
  }

  /**
   * Select.
   *
   * @param viewer            Table viewer.
   * @param parentElement     Parent element
   * @param element           Current element.
   * @return            boolean True if element to be shown.
   */
  public boolean select(Viewer viewer, Object parentElement, Object element) {
    if (selectedTypes.get().isEmpty()) {
      return true;
    }

    final StatusEntry statusMessage = (StatusEntry) element;
    if (statusMessage != null && selectedTypes.get().contains(statusMessage.getLevel())) {
      return true;
    }

    return false;
  }

}
