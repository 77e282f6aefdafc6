package com.lannevan.ui.desktop;

/**
 * Interface to a service class to save the state of the given Desktop into permanent storage
 *
 */
public interface SaveViewsController {
    /**
     * Saves the current desktop under the given view name.
     * @param viewName the name of the view to be written
     */
    void saveView(String viewName) throws ViewException;

    /** Retrieves a list of desktop view names. */
    String[] listViewNames();

    /** Looks for a desktop by the given name. */
    boolean hasView(String viewName);

    /** Looks for a file containing the last saved session state. */
    boolean hasLastSession();

    /** Deletes the last saved session state file. */
    void deleteLastSession();
}
