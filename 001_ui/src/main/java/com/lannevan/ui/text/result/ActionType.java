/*
 * Lists the actions that can be posted as events, each tied to the id of a workbench command.
 * EventBus reads the command id from an event's kind and executes that command through the handler
 * service. PREFERENCES reuses the workbench's own preferences command id, while the other
 * constants use ids under com.lannevan.ui.command.
 */
package com.lannevan.ui.text.result;

import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * Actions posted on the {@link EventBus}; each one runs the command registered under its id in plugin.xml.
 */
public enum ActionType {
    OPEN_SOURCES("com.lannevan.ui.command.openSources"),
    CREATE_TAB("com.lannevan.ui.command.createTab"),
    OPEN_SSH_CONSOLE("com.lannevan.ui.command.openSshConsole"),
    OPEN_PUTTY_SESSION("com.lannevan.ui.command.openPuttySession"),
    OPEN_STATUS("com.lannevan.ui.command.openStatus"),
    SAVE_RESULTS("com.lannevan.ui.command.saveResults"),
    OPEN_HOST_MANAGER("com.lannevan.ui.command.openHostManager"),
    OPEN_HISTORY("com.lannevan.ui.command.openHistory"),
    OPEN_FILE_MANAGER("com.lannevan.ui.command.openFileManager"),
    OPEN_CONFIGURATION_IMPORTER_POPUP("com.lannevan.ui.command.openConfigurationImporterPopup"),
    OPEN_BOOKMARKS("com.lannevan.ui.command.openBookmarks"),
    IMPLODE_TABS("com.lannevan.ui.command.implodeTabs"),
    EXPLODE_WINDOW("com.lannevan.ui.command.explodeWindow"),
    START_SEARCH_TAIL("com.lannevan.ui.command.startSearchTail"),
    /** the workbench's own preferences command: OpenPreferencesHandler runs it through the handler service */
    PREFERENCES(IWorkbenchCommandConstants.WINDOW_PREFERENCES),
    OPEN_RETRO_DOWNLOAD_URL("com.lannevan.ui.command.openRetroDownloadUrl"),
    CONFIGURE_DATA_SOURCES("com.lannevan.ui.command.configureDataSources"),
    COMPOSE_DATA_SOURCES("com.lannevan.ui.command.composeDataSources"),
    CLONE_SEARCH_TAB("com.lannevan.ui.command.cloneSearchTab"),
    CHOOSE_NEW_DATA_SOURCES("com.lannevan.ui.command.chooseNewDataSources"),
    ADVANCED_SEARCH_MODE("com.lannevan.ui.command.advancedSearchMode"),
    ADD_BOOKMARK("com.lannevan.ui.command.addBookmark");

    /**
     * Id that EventBus passes to the handler service; if no command or handler answers to it,
     * dispatch logs the error and returns a failure.
     */
    private final String commandId;
    /**
     * Every constant listed here uses the one-argument constructor, so this stays null for all of
     * them.
     */
    private final String parameter;

    /**
     * Delegates with a null parameter.
     */
    ActionType(final String commandId) {
        this(commandId, null);
    }

    ActionType(final String commandId, final String parameter) {
        this.commandId = commandId;
        this.parameter = parameter;
    }

    public String getCommandId() {
        return commandId;
    }

    /** Fixed argument of the action (e.g. the address OpenUrlHandler opens), or null. */
    public String getParameter() {
        return parameter;
    }
}
