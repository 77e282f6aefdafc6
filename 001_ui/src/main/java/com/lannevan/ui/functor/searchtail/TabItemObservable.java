/*
 * Holds four separate listener lists for a tab's text, enabled state, visibility and label. Views
 * register and unregister per property, and subclasses push a new value with the matching
 * protected fire method, which passes that property's list to the ListenerNotifier helper for
 * strings or booleans.
 */
package com.lannevan.ui.functor.searchtail;

import com.lannevan.ui.listeners.ListenerNotifier;
import com.lannevan.ui.listeners.ValueListener;

import java.util.ArrayList;
import java.util.List;

public class TabItemObservable extends ListenerNotifier {

  /**
   * ArrayList keeps duplicates, so a listener added twice is stored twice and one remove call
   * drops only one entry.
   */
  private final List<ValueListener<String>>  textListeners    = new ArrayList<>();
  private final List<ValueListener<Boolean>> enabledListeners = new ArrayList<>();
  private final List<ValueListener<Boolean>> visibleListeners = new ArrayList<>();
  private final List<ValueListener<String>>  labelListeners   = new ArrayList<>();

  public void addTextListener(final ValueListener<String> listener) {
    textListeners.add(listener);
  }

  public void removeTextListener(final ValueListener<String> listener) {
    textListeners.remove(listener);
  }

  public void addEnabledListener(final ValueListener<Boolean> listener) {
    enabledListeners.add(listener);
  }

  public void removeEnabledListener(final ValueListener<Boolean> listener) {
    enabledListeners.remove(listener);
  }

  public void addVisibleListener(final ValueListener<Boolean> listener) {
    visibleListeners.add(listener);
  }

  public void removeVisibleListener(final ValueListener<Boolean> listener) {
    visibleListeners.remove(listener);
  }

  public void addLabelListener(final ValueListener<String> listener) {
    labelListeners.add(listener);
  }

  public void removeLabelListener(final ValueListener<String> listener) {
    labelListeners.remove(listener);
  }

  /**
   * Text and label are distinct channels, and firing one does not reach the other's listeners.
   */
  protected void fireText(final String text) {
    notifyStrings(textListeners, text);
  }

  protected void fireEnabled(final Boolean enabled) {
    notifyBooleans(enabledListeners, enabled);
  }

  protected void fireVisible(final Boolean visible) {
    notifyBooleans(visibleListeners, visible);
  }

  protected void fireLabel(final String text) {
    notifyStrings(labelListeners, text);
  }

}
