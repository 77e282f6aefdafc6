/*
 * Saves the current desktop as a named view and answers questions about saved views. A save
 * captures the desktop into a DesktopPojo, writes it through DesktopWriter, then records an info
 * event with the status controller. Listing and name lookups go through the injected
 * ManageViewsController, whose listViews rescans the desktop folder on each call. The last-session
 * file is checked and deleted directly by its path.
 */
package com.lannevan.ui.desktop;

import com.lannevan.core.api.status.Severity;
import com.lannevan.ui.comparators.NaturalOrderComparator;
import com.lannevan.ui.images.SessionViewSettings;
import com.lannevan.ui.debug.DesktopPojo;
import com.lannevan.ui.status2.BookmarkCategory;
import com.lannevan.ui.status2.StatusController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Saves desktop views and lists the saved ones.
 *
 */
@Component
public class SaveViewsControllerImpl implements SaveViewsController {
    private static final String[] messages = { "", "" };
    private static final Logger log = Logger.getLogger(SaveViewsController.class);

    /** View item access. */
    private final DesktopWriter viewStore = new DesktopWriter();

    /** Manages the listing of view names for the manage views and save views screens. */
    private final ManageViewsController manager;

    /** Constructor using the given manage views controller.
     *
     * @param manager the controller that lists the view files
     */
    @Autowired
    public SaveViewsControllerImpl(final ManageViewsController manager) {
        // The manager is the only source of view names for listViewNames and hasView, so both see
        // exactly what its listViews returns.
        this.manager = manager;
    }

    @Override
    public void saveView(final String name) throws ViewException {
        // The capture runs before the write. If either step throws ViewException, the method exits
        // before the status event is recorded.
        final DesktopPojo desktopItemJavaFxPojo = new DesktopCapture(name).createDesktopPojo();
        viewStore.saveDesktop(desktopItemJavaFxPojo, name);

        // report the saved view
        final String message = String.format(messages[1], name);
        StatusController.getInstance()
                .recordEvent(Severity.INFO_FEEDBACK, BookmarkCategory.SAVE_VIEW, message);
    }

    @Override
    public String[] listViewNames() {
        final Map<File, String> views = manager.listViews();
        // The names are the map values, which are file names with the XML suffix removed. If the
        // desktop folder does not exist, the map is empty and an empty array is returned.
        final List<String> names = new ArrayList<>(views.values());
        Collections.sort(names, new NaturalOrderComparator());
        return names.toArray(new String[names.size()]);
    }

    @Override
    public boolean hasView(String viewName) {
        final Map<File, String> views = manager.listViews();
        // On Windows the match ignores case, so "Plan" finds a saved "plan", in line with that
        // platform's case-insensitive file names.
        if (SystemUtils.IS_OS_WINDOWS) {
            // perform case-insensitive search
            return views.values().stream()
            .anyMatch(target -> target.compareToIgnoreCase(viewName) == 0);
        } else {
            return views.containsValue(viewName);
        }
    }

    @Override
    public boolean hasLastSession() {
        // The last-session file is filtered out of listViews, so it has to be checked here by its
        // own path.
        return Files.exists(Paths.get(DesktopFilePaths.desktopFilePath(SessionViewSettings.LAST_SESSION_VIEW_NAME.get())));
    }

    @Override
    public void deleteLastSession() {
        try {
            // deleteIfExists returns false rather than throwing when the file is absent. Only real
            // I/O failures reach the catch, which logs the error instead of rethrowing it.
            Files.deleteIfExists(Paths.get(DesktopFilePaths.desktopFilePath(SessionViewSettings.LAST_SESSION_VIEW_NAME.get())));
        } catch (final IOException e) {
            final String message = String.format(messages[0], e.getMessage());
            log.error(message);
        }
    }
}
