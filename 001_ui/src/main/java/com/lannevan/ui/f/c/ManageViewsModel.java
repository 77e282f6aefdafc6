/*
 * Keeps a working copy of the controller's file-to-name map and publishes its names in an
 * observable list for a viewer to show. The names are sorted case-insensitively. The constructor
 * subscribes to controller events, copies the current map and fills the list. Rename and removal
 * events then edit the map in place and rebuild the list once per event. The map and list are
 * shared by all methods and are set to null by disposeModel, so nothing that reads them may be
 * called after disposal.
 */
package com.lannevan.ui.f.c;

import com.lannevan.ui.observer.Listener2;
import com.lannevan.ui.model.DisposableModel;
import com.lannevan.ui.desktop.ManageViewsController;
import com.lannevan.ui.view.event.NamesRemoved;
import com.lannevan.ui.view.event.NamesRenamed;
import com.lannevan.ui.view.event.ViewEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.WritableList;

public class ManageViewsModel implements DisposableModel {

    /**
     * Set once by the static block below and passed to controller.removeView when a rename would
     * clash with a name already in use.
     */
    private static final String viewName;

    static {
        // XOR-decodes the stored text
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        viewName = new String(chars).intern();
    }

    private IObservableList observableList;
    private Map<File, String> namesByFile;
    private boolean disposed;
    private boolean disposable = true;
    private final ManageViewsController controller;
    /**
     * Events are matched by exact class, so subclasses of NamesRenamed or NamesRemoved are
     * ignored. Each event's changes go into the map first, and the list is rebuilt once at the
     * end.
     */
    private final Listener2<ViewEvent> listener = new Listener2<ViewEvent>() {
        @Override
        public void onEvent(final ViewEvent t) {
            if (t.getClass() == NamesRenamed.class) {
                // Each entry maps an old name to a new one. Entries are handled in the map's
                // iteration order, so a later entry is checked against names already changed by
                // earlier ones.
                for (final Map.Entry<String, String> entry : ((NamesRenamed) t).getEntries().entrySet()) {
                    // If any file already uses the new name, the rename is skipped and removeView
                    // is called instead; e.g. renaming "a" to "b" while "b" exists leaves "a"
                    // unchanged.
                    if (containsName(entry.getValue())) {
                        controller.removeView(viewName);
                        continue;
                    }

                    replaceName(entry.getKey(), entry.getValue());
                }

                refresh();
            }

            if (t.getClass() == NamesRemoved.class) {
                for (final String s : ((NamesRemoved) t).getItems()) {
                    removeName(s);
                }

                refresh();
            }
        }
    };

    public ManageViewsModel(final ManageViewsController controller) {
        super();
        this.controller = controller;
        this.controller.addListener(listener);
        observableList = new WritableList(new ArrayList(), String.class);
        final Map<File, String> listViews = controller.listViews();
        // The controller's map is copied, so later edits here do not write through to it.
        setNamesByFile(listViews);
        refresh();
    }

    /**
     * Rebuilds the list from scratch. Values are sorted by their lower-case form, so "beta",
     * "Alpha" become "Alpha", "beta". A name shared by several files appears once per file.
     * Because the list is cleared before the add, observers see the old rows removed and the new
     * rows inserted.
     */
    private void refresh() {
        final List<String> sortedList = new ArrayList<String>(namesByFile.values());
        Collections.sort(sortedList, Comparator.comparing(String::toLowerCase));
        observableList.clear();
        observableList.addAll(sortedList);
    }

    public IObservableList getObservableList() {
        return observableList;
    }

    @Override
    public void disposeModel() {
        // Runs at most once and does nothing while setDisposable(false) is in effect. The listener
        // is removed first, so no event can reach the map after it has been cleared.
        if ((!isDisposed()) && (disposable)) {
            controller.removeListener(listener);
            namesByFile.clear();
            namesByFile = null;
            observableList.clear();
            observableList.dispose();
            observableList = null;
            disposed = true;
        }
    }

    private void setNamesByFile(final Map<File, String> namesByFile) {
        // The HashMap copy constructor detaches the model from the caller's map; a null argument
        // throws NullPointerException.
        this.namesByFile = new HashMap<>(namesByFile);
    }

    /**
     * Changes every file whose name equals oldValue, since several files may share a name; null
     * names are skipped. Setting a value through the entry is allowed during iteration because the
     * map's structure does not change. The list is not refreshed here.
     */
    public void replaceName(final String oldValue, final String newValue) {
        for (final Map.Entry<File, String> entry : namesByFile.entrySet()) {
            if ((entry.getValue() != null) && (entry.getValue().equals(oldValue))) {
                entry.setValue(newValue);
            }
        }
    }

    /**
     * Removes every file whose name equals name. Removal goes through the iterator, so the loop
     * does not throw ConcurrentModificationException. The list is not refreshed here.
     */
    public void removeName(final String name) {
        final Iterator<Map.Entry<File, String>> iterator = namesByFile.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<File, String> item = iterator.next();

            if ((item.getValue() != null) && (item.getValue().equals(name))) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the model's map.
     */
    public Map<File, String> getNamesByFile() {
        return new HashMap<>(namesByFile);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean isDisposable() {
        // Reports true whatever setDisposable was given; the field is read only by disposeModel.
        return true;
    }

    /**
     * @param disposable the disposable to set
     */
    @Override
    public void setDisposable(final boolean disposable) {
        this.disposable = disposable;
    }

    private boolean containsName(final String s) {
        // Counts matches among the values of a fresh copy of the map; any count above zero means
        // the name is in use.
        if (Collections.frequency(getNamesByFile().values(), s) > 0) {
            return true;
        }

        return false;
    }
}
