/*
 * Tests the path table of the sources tab. One test opens the split wizard from the table's
 * context menu and checks that the date format entered on its date page reaches three places: the
 * saved profile, the table's seventh column and the configuration file. The other checks that a
 * path whose strategy already has a date pattern shows it in that column. Before each test a
 * deep-stubbed workbench, the UI Spring context and a temporary home are set up, and the tab is
 * built inside SearchTabs.inRealm. Because the wizard runs its own modal event loop, the code that
 * drives the dialog is queued with asyncExec before the menu item is selected. spinUntil pumps
 * events until a condition holds or 20 seconds pass.
 */
package com.lannevan.ui.c.f.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.api.data.DataPath;
import com.lannevan.core.api.data.DataProfile;
import com.lannevan.core.api.split.SplitStrategy;
import com.lannevan.core.local.path.LocalPath;
import com.lannevan.ui.SearchTabs;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.c.b.ConfigurationController;
import com.lannevan.ui.c.f.b.TabItemSourcesModel;
import com.lannevan.ui.images.AppPaths;
import com.lannevan.ui.images.ImageConstants;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.split.wizard.SplitStrategyWizard;
import com.lannevan.ui.split.wizard.SplitStrategyWizardDialog;
import com.lannevan.ui.spring.UIBeanConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;

/** The sources tab as the program makes it, on the program's Spring context and a home folder of its own. */
public class SourcesContextMenuTest {

    /**
     * Serves as the pattern of the second test and as the value entered on the wizard's date page;
     * the sample lines begin with timestamps of this shape, such as "2024-03-15 10:00:00,123".
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so each test gets its own shell, which closeShell
     * disposes.
     */
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    /**
     * Opened in createContext and closed in closeShell, once per test.
     */
    private MockedStatic<PlatformUI> platform;
    private ConfigurationController configuration;

    /** The workbench (the host, not started here) has no windows open and the shell as its active part's. */
    @Before
    public void createContext() {
        // Deep stubs let the chained call on the next lines return mocks at every step, so only
        // the last step needs stubbing.
        IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
        // An empty array of windows, so any loop over the workbench's windows finds none.
        when(workbench.getWorkbenchWindows()).thenReturn(new IWorkbenchWindow[0]);
        // Code that takes its shell from the active part's site gets the test's shell.
        when(workbench.getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getShell()).thenReturn(shell);
        platform = mockStatic(PlatformUI.class);
        platform.when(PlatformUI::getWorkbench).thenReturn(workbench);
        // Set before the context is created, so paths such as the configuration file resolve
        // inside the temporary home.
        PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
        new ApplicationRegistry().setApplicationContext(BeanContextCreator.create(UIBeanConfig.class));
        // The profiles are saved through this controller and read back from it in the assertions.
        configuration = ApplicationRegistry.getBean(ConfigurationController.class);
    }

    @After
    public void closeShell() {
        // readAndDispatch returns false once no event is pending, which ends the loop before the
        // shell is disposed.
        while (display.readAndDispatch()) {
            // what the tab still has to show
        }
        shell.dispose();
        platform.close();
    }

    /** A saved profile of one log file that no autofind has run on, shown in a new sources tab. */
    private Table sourcesTab(SplitStrategy strategy) throws Exception {
        // TemporaryFolder.newFile fails if the file already exists, so each test may call
        // sourcesTab only once.
        File log = home.newFile("app.log");
        // Two entries: the indented second line belongs to the first timestamped line.
        Files.writeString(log.toPath(), "2024-03-15 10:00:00,123 INFO first\n  continued\n"
                + "2024-03-15 10:00:05,456 WARN second\n");
        DataProfile profile = DataProfile.createNew("app");
        // Saves a profile holding one local file path with the given strategy; the first and last
        // arguments are passed as null and false.
        configuration.applyProfile(null, profile,
                Collections.singletonList(LocalPath.factory().path(log.getPath()).file(true).splitStrategy(strategy).build()),
                false);
        return SearchTabs.inRealm(() -> {
            TabItemSourcesModel model = new TabItemSourcesModel();
            // The profile just saved is the only one, so the first from the iterator is it.
            model.getProfiles().setSelectedProfile(configuration.getProfiles().iterator().next());
            model.createTabItem(new CTabFolder(shell, SWT.NONE), 0);
            // the table of the tab that shows the paths: the one with eight columns
            return (Table) find(shell, control -> control instanceof Table && ((Table) control).getColumnCount() == 8);
        });
    }

    /** The first control below the given one that passes the test. */
    private static Control find(Control control, Predicate<Control> test) {
        // Pre-order: a control is tested before its children, and the first match ends the search.
        if (test.test(control)) {
            return control;
        }
        for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
            Control found = find(child, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Checks the condition, dispatches one event at a time, and sleeps when the queue is empty. It
     * fails with "timed out" if the condition is still false after about 20 seconds.
     */
    private void spinUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                // The 50 ms timer wakes display.sleep, so the condition and deadline are rechecked
                // even when nothing else posts events.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * A JFace window stores itself as its shell's data, so the open wizard dialog is found among
     * the display's shells; null while none is open.
     */
    private SplitStrategyWizardDialog wizardDialog() {
        for (Shell open : display.getShells()) {
            if (open.getData() instanceof SplitStrategyWizardDialog) {
                return (SplitStrategyWizardDialog) open.getData();
            }
        }
        return null;
    }

    @Test
    public void theMenusSplitWizardGivesThePathTheDateFormatOfItsDatePage() throws Exception {
        // Starts from the null strategy, so a strategy set by the wizard can be told apart from
        // it.
        Table table = sourcesTab(SplitStrategy.NULL_SPLIT_STRATEGY);
        // A row must be selected for the menu to act on its path.
        table.select(0);
        assertNotNull("the sources table has a context menu", table.getMenu());
        // Fires SWT.Show by hand, as a real opening of the menu would, so listeners can fill in
        // and enable the items.
        table.getMenu().notifyListeners(SWT.Show, new Event());
        MenuItem wizardItem = null;
        for (MenuItem item : table.getMenu().getItems()) {
            // Matches on image identity; if several items share the image the last one wins, and
            // if none does, wizardItem stays null and the next line throws.
            if (item.getImage() == ImageConstants.CONFIG_SOURCE) {
                wizardItem = item;
            }
        }
        assertTrue(wizardItem.isEnabled());

        // Queued before the item is selected, because the selection blocks in the wizard's modal
        // loop; that loop then runs this code, which finishes the dialog.
        display.asyncExec(() -> {
            spinUntil(() -> wizardDialog() != null);
            SplitStrategyWizardDialog dialog = wizardDialog();
            SplitStrategyWizard wizard = (SplitStrategyWizard) dialog.getCurrentPage().getWizard();
            SplitStrategy start = wizard.getBindingModel().getStrategy();
            // Compares by identity, so any new strategy object set on the model ends the wait.
            spinUntil(() -> wizard.getBindingModel().getStrategy() != start); // the samples have been read
            // Index 1 is the wizard's date page.
            IWizardPage datePage = wizard.getPages()[1];
            dialog.showPage(datePage);
            while (display.readAndDispatch()) {
                // the date page's previews
            }
            // Sets the format on the binding model as if typed on the page.
            wizard.getBindingModel().setLocalized(DATE_FORMAT);
            while (display.readAndDispatch()) {
                // the date page's previews
            }
            // Fires Selection on the button labelled Finish, which closes the dialog and lets the
            // selection below return.
            find(dialog.getShell(), control -> control instanceof Button
                    && IDialogConstants.FINISH_LABEL.equals(((Button) control).getText())).notifyListeners(SWT.Selection, new Event());
        });
        // An effectively final copy for use in the lambda.
        MenuItem item = wizardItem;
        SearchTabs.inRealm(() -> {
            item.notifyListeners(SWT.Selection, new Event());
            return null;
        });

        // Read after the dialog has closed; the profile's only path must carry the format.
        DataPath saved = configuration.getProfiles().iterator().next().getDataPaths().get(0);
        assertEquals(DATE_FORMAT, saved.getStrategy().getDateFormat());
        // The table may refresh later, so the test waits until the single row's column 6 begins
        // with the format.
        spinUntil(() -> table.getItemCount() == 1 && table.getItem(0).getText(6).startsWith(DATE_FORMAT));
        // The configuration file on disk must hold the format as a dateFormat element.
        assertTrue(Files.readString(new File(AppPaths.INSTANCE.pathToConfigurationFile()).toPath())
                .contains("<dateFormat>" + DATE_FORMAT + "</dateFormat>"));
    }

    @Test
    public void aPathThatNoAutofindRanOnShowsItsWholeRow() throws Exception {
        // A strategy that already has the date pattern, so its row can show it without any
        // autofind.
        Table table = sourcesTab(SplitStrategy.factory().withPattern(DATE_FORMAT).build());

        assertEquals(1, table.getItemCount());
        assertTrue(table.getItem(0).getText(6), table.getItem(0).getText(6).startsWith(DATE_FORMAT));
    }
}
