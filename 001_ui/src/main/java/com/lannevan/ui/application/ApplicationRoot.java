/*
 * A workbench advisor whose hooks run in start-up and shut-down order. postStartup may reload the
 * last session, preShutdown saves it under the last-session name, and postShutdown disposes images
 * once the workbench has closed. Both session steps depend on the restore-session preference,
 * which is read afresh each time, and both log failures instead of passing them on. Each window
 * gets a MainWindowAdvisor that sizes it and hides its bars.
 */
package com.lannevan.ui.application;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.desktop.SaveViewsController;
import com.lannevan.ui.desktop.ViewLoaders;
import com.lannevan.ui.images.ImageDisposer;
import com.lannevan.ui.images.SessionViewSettings;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.labels.WorkbenchUtils;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Workbench advisor: opens windows on the main perspective, restores the last session after start-up, saves it before
 * shut-down and disposes the shared images afterwards.
 */
public class ApplicationRoot extends WorkbenchAdvisor {

    private static final Logger log = Logger.getLogger(ApplicationRoot.class);

    @Override
    public String getInitialWindowPerspectiveId() {
        return MainPerspective.ID;
    }

    @Override
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(final IWorkbenchWindowConfigurer configurer) {
        return new MainWindowAdvisor(configurer);
    }

    @Override
    public void postStartup() {
        // Loads only when the preference is on and a saved last session exists. A failed load is
        // logged, and the workbench stays open without it.
        if (restoreSessionView() && ApplicationRegistry.getBean(SaveViewsController.class).hasLastSession()) {
            try {
                ViewLoaders.getInstance().loadLastSessionView();
            } catch (final RuntimeException e) {
                log.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public boolean preShutdown() {
        // The save runs while the views still exist, before the workbench closes them.
        if (restoreSessionView()) {
            try {
                ApplicationRegistry.getBean(SaveViewsController.class).saveView(SessionViewSettings.LAST_SESSION_VIEW_NAME.get());
            } catch (final Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        // Always true, so a failed save never stops the application from closing.
        return true;
    }

    @Override
    public void postShutdown() {
        // Runs after the workbench has shut down and its windows are closed.
        new ImageDisposer().execute();
    }

    private static boolean restoreSessionView() {
        // Read on each call, so a preference change made during the session decides whether that
        // session is saved at shut-down.
        return ApplicationRegistry.getBean(UserPreferencesController.class).getPreferences().getGeneralPreferences()
                .getRestoreSessionView();
    }

    /** Window without cool bar or status line (CombinedView has its own), sized by {@link WorkbenchUtils#windowSize}. */
    private static class MainWindowAdvisor extends WorkbenchWindowAdvisor {

        MainWindowAdvisor(final IWorkbenchWindowConfigurer configurer) {
            super(configurer);
        }

        @Override
        public ActionBarAdvisor createActionBarAdvisor(final IActionBarConfigurer configurer) {
            return new MainActionBarAdvisor(configurer) {
                @Override
                public void fillActionBars(final int flags) {
                    try {
                        // A failing fill is logged and the window still opens, possibly with an
                        // incomplete menu bar.
                        super.fillActionBars(flags);
                    } catch (final AssertionFailedException e) {
                        // the menu ids and group names are hidden (emptied) strings, which JFace refuses
                        log.error("The menu bar is incomplete: its group names are empty", e);
                    }
                }
            };
        }

        @Override
        public void preWindowOpen() {
            final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
            // The size is set before the window opens, and the cool bar, status line and
            // perspective bar stay hidden.
            configurer.setInitialSize(WorkbenchUtils.windowSize);
            configurer.setShowCoolBar(false);
            configurer.setShowStatusLine(false);
            configurer.setShowPerspectiveBar(false);
        }
    }
}
