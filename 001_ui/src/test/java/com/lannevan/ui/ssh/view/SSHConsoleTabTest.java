/*
 * Opens an SSH console tab against a live server and checks that disposing the tab disposes its
 * console and empties the tab folder. The test is skipped unless the host and port variables are
 * set. PlatformUI is statically mocked, and the Spring context and home folder are prepared before
 * the tab model creates the tab.
 */
package com.lannevan.ui.ssh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.core.shell.datasource.ShellDataSource;
import com.lannevan.core.shell.datasource.ShellDataSourceFactory;
import com.lannevan.core.shell.datasource.auth.PasswordAuthenticator;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.d.b.TabItemSSHConsoleModel;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.spring.UIBeanConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;

/** An SSH console tab on the server named by the LANNEVAN_TEST_SSH_* variables (see .ci/sshd.sh). */
public class SSHConsoleTabTest {

	@Rule
	public final TemporaryFolder home = new TemporaryFolder();

	@Test
	public void closingTheTabRemovesItsConsoleFromTheTabFolder() {
		String host = System.getenv("LANNEVAN_TEST_SSH_HOST");
		// assumeNotNull skips the test, rather than failing it, if the host or the port variable
		// is null.
		Assume.assumeNotNull(host, System.getenv("LANNEVAN_TEST_SSH_PORT"));
		try (MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class)) {
			platform.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
			PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
			new ApplicationRegistry().setApplicationContext(BeanContextCreator.create(UIBeanConfig.class));
			// The port variable must be a decimal integer, or parseInt throws a
			// NumberFormatException.
			ShellDataSource source = ShellDataSourceFactory.create(host, Integer.parseInt(System.getenv("LANNEVAN_TEST_SSH_PORT")),
					new PasswordAuthenticator(System.getenv("LANNEVAN_TEST_SSH_USER"), System.getenv("LANNEVAN_TEST_SSH_PASSWORD")));
			Shell shell = new Shell(Display.getDefault());
			try {
				CTabFolder folder = new CTabFolder(shell, SWT.NONE);
				// Creates the tab at index 0 of an empty folder. The cast requires the model to
				// return an SSHConsoleTab.
				SSHConsoleTab tab = (SSHConsoleTab) new TabItemSSHConsoleModel(source).createTabItem(folder, 0);
				SSHConsole console = tab.getConsole();

				// Disposing only the tab must also dispose its console and leave the folder with
				// no child controls.
				tab.dispose();
				assertTrue(console.isDisposed());
				assertEquals(0, folder.getChildren().length);
			} finally {
				// The shell is disposed even when an assertion fails, before the static mock is
				// closed.
				shell.dispose();
			}
		}
	}
}
