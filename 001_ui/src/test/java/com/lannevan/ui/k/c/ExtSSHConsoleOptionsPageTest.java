/*
 * Checks that a PuTTY path set on the SSH console options page reaches the user preferences, and
 * that resetting the page's fields stores an empty path. A static Spring context holding the
 * preferences controller is handed to the application registry before the page is constructed.
 */
package com.lannevan.ui.k.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.k.a.UserPreferencesControllerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.StaticApplicationContext;

public class ExtSSHConsoleOptionsPageTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void thePuttyPathIsStoredInTheUserPreferencesAndReadBack() {
		// The home parent folder points into the JUnit temporary folder, so the test writes no
		// preferences outside it.
		PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
		UserPreferencesControllerImpl preferences = new UserPreferencesControllerImpl();
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("userPreferences", preferences);
		context.refresh();
		new ApplicationRegistry().setApplicationContext(context);

		ExtSSHConsoleOptionsPage page = new ExtSSHConsoleOptionsPage();
		page.getPreferencesModel().getSshConsolePreferences().setPuttyExePath("/opt/putty/putty");
		// performOk must report success. The controller is then persisted before its stored value
		// is read back.
		assertTrue(page.performOk());
		preferences.persist();
		assertEquals("/opt/putty/putty", preferences.getPreferences().getSshConsolePreferences().getPuttyExePath());

		// After resetFields, the same performOk and persist sequence must overwrite the earlier
		// path with an empty string.
		page.resetFields();
		assertTrue(page.performOk());
		preferences.persist();
		assertEquals("", preferences.getPreferences().getSshConsolePreferences().getPuttyExePath());
	}
}
