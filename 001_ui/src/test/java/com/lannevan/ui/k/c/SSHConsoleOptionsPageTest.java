package com.lannevan.ui.k.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevan.core.api.preferences.SshConsolePreferences;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.k.a.UserPreferencesControllerImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.StaticApplicationContext;

public class SSHConsoleOptionsPageTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void resetValuesAreStoredInTheUserPreferencesAndTheConsolePathIsKept() throws Exception {
		PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
		UserPreferencesControllerImpl preferences = new UserPreferencesControllerImpl();
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("userPreferences", preferences);
		context.refresh();
		new ApplicationRegistry().setApplicationContext(context);

		SSHConsoleOptionsPage page = new SSHConsoleOptionsPage();
		SshConsolePreferences console = page.getPreferencesModel().getSshConsolePreferences();
		console.setPuttyExePath("/opt/putty/putty");
		console.setBufferLineCount("77");
		page.resetFields();
		assertTrue(page.performOk());

		preferences.persist();
		SshConsolePreferences stored = preferences.getPreferences().getSshConsolePreferences();
		assertEquals("/opt/putty/putty", stored.getPuttyExePath());
		assertEquals(new SshConsolePreferences().getBufferLineCount(), stored.getBufferLineCount());
	}
}
