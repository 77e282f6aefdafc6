/*
 * Checks that a file manager tab's file selector can still be handed a finished listing and an
 * error result after its shell is gone. The test points the home preference at a temporary folder,
 * stubs the workbench with a deep-stubbed mock, and loads the UI Spring context into the
 * ApplicationRegistry. It then builds the tab inside SearchTabs.inRealm and finds the selector by
 * walking the shell's controls. Next it runs a real discovery of the home folder, disposes the
 * shell, and feeds both results to the selector.
 */
package com.lannevan.ui.c.e.c.a.a;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.kernel.task.CancellationToken;
import com.lannevan.core.local.source.LocalDataSource;
import com.lannevan.ui.SearchTabs;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.controller.DiscoveryHandler;
import com.lannevan.ui.controller.QueryResult;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.labels.FileSystemPaths;
import com.lannevan.ui.spring.UIBeanConfig;
import com.lannevan.ui.tabfilemanager.model.TabItemFileManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;

/** The file selector of a file manager tab, on the program's Spring context and a home folder of its own. */
public class FileSelectorComponentTest {

    /**
     * A new folder for each test, removed afterwards; it serves as the home parent folder and as
     * the folder that is listed.
     */
    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    /**
     * Created with each test instance; it must be closed after every test, or the next mockStatic
     * of PlatformUI on the same thread fails because a static mock is still registered.
     */
    private final MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class);

    @After
    public void closePlatform() {
        platform.close();
    }

    @Test
    public void aDiscoveryThatEndsAfterTheTabIsClosedLeavesTheClosedTabAlone() throws Exception {
        // Set before the context and the tab are built, so everything made below sees the
        // temporary home.
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
        // the workbench, the host that is not started here, hands out the shared images
        platform.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
        // The static ApplicationRegistry.getBean used further down serves beans from this context,
        // so this must come before the discovery lookup.
        new ApplicationRegistry().setApplicationContext(BeanContextCreator.create(UIBeanConfig.class));
        // Gives the discovery at least one file to list.
        home.newFile("app.log");
        Shell shell = new Shell(Display.getDefault());
        FileSelectorComposite selector = SearchTabs.inRealm(() -> {
            new TabItemFileManager().createTabItem(new CTabFolder(shell, SWT.NONE), 0);
            return find(shell);
        });
        // Runs a real discovery of the home folder while the tab is still alive; only its result
        // is kept for later.
        QueryResult listing = ApplicationRegistry.getBean(DiscoveryHandler.class)
                .discover(FileSystemPaths.create(LocalDataSource.getInstance(), home.getRoot().getPath()), new CancellationToken());
        // Disposing the shell disposes the tab and the selector inside it, so both callbacks below
        // reach a disposed widget.
        shell.dispose();

        // The test fails if either callback throws on the disposed composite; the assertion then
        // checks that nothing brought it back.
        selector.fileSelector.onFinished(listing);
        selector.fileSelector.onResult(QueryResult.fromError(new IllegalStateException("connection closed")));
        assertTrue(selector.isDisposed());
    }

    /**
     * Depth-first search in pre-order: it returns the first FileSelectorComposite found, or null
     * when there is none.
     */
    private static FileSelectorComposite find(Control control) {
        if (control instanceof FileSelectorComposite) {
            return (FileSelectorComposite) control;
        }
        // Controls that are not Composites have no children, so an empty array ends the recursion
        // there.
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            FileSelectorComposite found = find(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
