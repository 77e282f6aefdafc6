/*
 * Drives the controls of one search tab around a run: locking and unlocking the filter, search
 * text and tail button, adding to the result count, posting status entries and recording runs in
 * history. Its fields are read from the search model once, in the constructor. Widget changes go
 * to the matching data binding realm or the default Display, while status entries are built on one
 * shared background thread.
 */
package com.lannevan.ui.functor.observer;

import com.lannevan.core.api.filter.GroupingFilter;
import com.lannevan.core.api.logging.activity.LogLevel;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.status.Severity;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.ui.c.f.b.ProfilesModel;
import com.lannevan.ui.functor.searchtail.SearchTailButtonModel;
import com.lannevan.ui.functor.searchtail.TabItemSearchModel;
import com.lannevan.ui.functor.filter.GroupingFilterModel;
import com.lannevan.ui.functor.model.PreferenceResultModel;
import com.lannevan.ui.history.impl.HistoryControllerImpl;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.n.b.MenuItemStateProvider;
import com.lannevan.ui.status2.StatusController;
import com.lannevan.ui.status3.StatusEntry;

import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.eclipse.swt.widgets.Display;

public class TabItemSearchController {

    public static final int DEFAULT_WIDTH = 150;

    /**
     * One thread shared by all instances, so status entries from every tab are built one at a time
     * in the order they were submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static boolean trackingEnabled;

    public final TabItemSearchModel searchModel;
    public final ProfilesModel profilesModel;
    public final DataProfile profile;
    public final GroupingFilterModel filterPanel;
    public final PreferenceResultModel searchTextField;
    public final SearchTailButtonModel tailButtonModel;
    /**
     * Token captured from the tail button at construction; a token set on the button later is not
     * reflected here.
     */
    public final CancellationToken monitor;

    public TabItemSearchController(final TabItemSearchModel searchModel) {
        boolean tracking = trackingEnabled;
        this.searchModel = searchModel;
        this.profilesModel = searchModel.getProfiles();
        this.profile = profilesModel.getSelectedProfile();
        this.filterPanel = searchModel.getGroupFilter();
        this.searchTextField = searchModel.getFilterModel();
        this.tailButtonModel = searchModel.getSearchTailButton();
        this.monitor = this.tailButtonModel.getState();

        if (tracking) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }

    /**
     * Disables the tail button and filter, makes the text read-only and refreshes menu items on
     * the calling thread; unlockSearch reverses this but defers the menu refresh to the Display.
     */
    public void lockSearch() {
        setSearchBusy(false);
        filterPanel.setEnabled(false);
        searchTextField.setReadOnly(true);
        refreshMenuItems();
    }

    public void unlockSearch() {
        setSearchBusy(true);
        filterPanel.setEnabled(true);
        searchTextField.setReadOnly(false);
        refreshMenuAsync();
    }

    /**
     * Like lockSearch, but also clears the search text before refreshing the menus.
     */
    public void resetSearch() {
        boolean tracking = trackingEnabled;
        setSearchBusy(false);
        filterPanel.setEnabled(false);
        searchTextField.setReadOnly(true);
        searchTextField.setSearchText("");
        refreshMenuItems();
        if (AbstractItemModel.equalityToggle) {
            trackingEnabled = !tracking;
        }
    }

    public void enableSearchView() {
        setSearchBusy(true);
        filterPanel.setEnabled(true);
        searchTextField.setReadOnly(false);
        refreshMenuAsync();
    }

    /**
     * Adds to the count on the count observable's realm, so the change is applied there; the call
     * returns before the addition happens.
     */
    public void updateProgress(final long result) {
        searchModel.countValue().getRealm().asyncExec(() -> {
            searchModel.addCount(result);
        });
    }

    private void refreshMenuAsync() {
        Display.getDefault().asyncExec(this::refreshMenuItems);
    }

    private void refreshMenuItems() {
        // Does nothing when no menu provider instance exists.
        Optional.ofNullable(MenuItemStateProvider.getInstance()).ifPresent(MenuItemStateProvider::refreshItems);
    }

    /**
     * The flag goes straight to setEnabledLater, so true enables the tail button and false
     * disables it.
     */
    private void setSearchBusy(final boolean busy) {
        tailButtonModel.setEnabledLater(busy);
    }

    /**
     * Levels with no status type mapping are dropped; the rest go to the Severity overload.
     */
    public void logStatus(final LogLevel level, final String message) {
        level.toStatusType().ifPresent(it -> {
            logStatus(it, message);
        });
    }

    private static final String prefix;

    // Decodes the stored text with a repeating XOR key.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // The key cycles with a period of five; logStatus matches status messages against the
        // decoded text.
        prefix = new String(chars).intern();
    }

    /**
     * Returns at once and builds the entry on the executor. The search name becomes the entry's
     * text, the message its title and the model its detail.
     */
    public void logStatus(final Severity severity, final String value) {
        executor.execute(() -> {
            final StatusEntry entry = new StatusEntry();
            entry.setLevel(severity);
            entry.setText(searchModel.getName());
            entry.setTitle(value);
            entry.setDetail(searchModel);

            // The entry reaches StatusController when the model accepts it as a listener or the
            // message starts with prefix; addListener runs first, so it is called for every
            // message.
            if (searchModel.addListener(entry) || value.startsWith(prefix)) {
                StatusController.getInstance().addEntry(entry);
            }
        });
    }

    public void recordHistory(final String title) {
        searchModel.profilesValue().getRealm().asyncExec(() -> {
            final HistoryControllerImpl controller = HistoryControllerImpl.getInstance();

            // Filter and profile are read when the task runs, not when recordHistory is called;
            // with no selected profile nothing is recorded.
            GroupingFilter criteria = this.filterPanel.toPojo();
            DataProfile profile = profilesModel.getSelectedProfile();
            if (profile == null) {
                return;
            }

            // Stores the profile name, search name, given title, filter criteria and the user's
            // choice of visible columns.
            controller.recordRun(
                    profile.getName(),
                    searchModel.getName(),
                    title,
                    criteria,
                    searchModel.getCustomizedVisibleColumns()
            );
        });
    }
}
