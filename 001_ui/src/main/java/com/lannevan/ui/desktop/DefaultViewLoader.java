package com.lannevan.ui.desktop;

import com.lannevan.ui.debug.DesktopPojo;
import com.lannevan.ui.images.SessionViewSettings;

/**
 * Loads a saved view file and restores its windows and tabs in place of the open ones.
 */
enum DefaultViewLoader implements ViewLoader {
    INSTANCE;

    @Override
    public void loadView(String viewName) {
        DesktopPojo desktop = new DesktopLoader().loadDesktop(DesktopFilePaths.desktopFilePath(viewName));
        if (desktop != null) {
            new DesktopRestorer().restoreDesktop(desktop);
        }
    }

    @Override
    public void loadLastSessionView() {
        loadView(SessionViewSettings.LAST_SESSION_VIEW_NAME.get());
    }
}
