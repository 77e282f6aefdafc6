/*
 * Builds the program's own Spring context over a temporary home folder, with PlatformUI's
 * workbench replaced by a mock. It opens the welcome page on a shell, unticks its show-on-startup
 * box and fires the selection event. After the preferences are persisted, it checks that the
 * setting has turned false.
 */
package com.lannevan.ui.application.h;

import static org.junit.Assert.assertFalse;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.ui.application.Application;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.k.a.UserPreferencesController;
import com.lannevan.ui.spring.UIBeanConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.keys.IBindingService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;

/** The welcome panel of a window, on the program's Spring context and a home folder of its own. */
public class WelcomePageTest {

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    @Test
    public void theShowOnStartupChoiceIsWrittenToThePreferencesFile() throws Exception {
        // Deep stubs make chained calls return mocks, and any command looked up by id reports the
        // name Command, so code that reads command names gets a string instead of null.
        IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
        ICommandService commands = mock(ICommandService.class, RETURNS_DEEP_STUBS);
        when(commands.getCommand(anyString()).getName()).thenReturn("Command");
        when(workbench.getService(ICommandService.class)).thenReturn(commands);
        when(workbench.getService(IBindingService.class)).thenReturn(mock(IBindingService.class));
        Shell shell = new Shell();
        shell.setLayout(new GridLayout());
        // The static mock of PlatformUI holds only inside this block and only on this thread;
        // closing it restores the real getWorkbench.
        try (MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class)) {
            platform.when(PlatformUI::getWorkbench).thenReturn(workbench);
            // The home parent is set before the context is created in the next step, so the
            // context starts against the temporary folder.
            PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
            new ApplicationRegistry().setApplicationContext(BeanContextCreator.create(UIBeanConfig.class));
            // welcomePageState is static, so it is reset here to keep a value left by an earlier
            // test from changing how the page starts.
            Application.welcomePageState = WelcomePage.WelcomePageState.NOT_INITIALIZED;
            WelcomePage page = new WelcomePage(shell);

            // SWT's setSelection sends no Selection event, so the listeners are notified by hand
            // to run the page's handler.
            page.showOnStartupCheckbox.setSelection(false);
            page.showOnStartupCheckbox.notifyListeners(SWT.Selection, null);

            UserPreferencesController preferences = ApplicationRegistry.getBean(UserPreferencesController.class);
            preferences.persist();
            assertFalse(preferences.getPreferences().getGeneralPreferences().isShowWelcomePageOnStartup());
        } finally {
            // The shell is disposed whether or not the test fails, after the static mock has been
            // closed.
            shell.dispose();
        }
    }
}
