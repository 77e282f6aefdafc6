package com.lannevan.ui.desktop;

import com.lannevan.ui.observer.Broadcaster;
import com.lannevan.ui.view.event.ViewEvent;

import java.io.File;
import java.util.Map;

/**
 * Controller for the manage views screen.
 *
 */
public interface ManageViewsController extends Broadcaster<ViewEvent> {

    /** Looks for a file with the given view name. */
    boolean viewExists(String name);

    /** Adds a view to the manage views view list. */
    void addView(String name);

    /** Edits a view name in the manage views view list. */
    void renameView(String currentName, String newName);

    /** Renames a view file on the file system. */
    void renameViewFile(File file, String newName);

    /** Deletes a view file on the file system. */
    void deleteViewFile(File file);

    /** Removes a view item from the manage views view list. */
    void removeView(String name);

    /** Returns a map of all current view files (files in XML format). */
    Map<File, String> listViews();

    /** Synchronizes the view files under the desktop folder with the given map; files not in the map will be deleted. */
    void syncViews(Map<File, String> views);
}
