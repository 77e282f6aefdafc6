/*
 * Tests hiding a column of the Swing result table. The preferences home is first pointed at a
 * temporary folder. A real preferences controller is then registered in a refreshed static
 * context, which a new `ApplicationRegistry` receives before the table is built. The table takes a
 * result model with a label provider built from nulls.
 */
package com.lannevan.ui.table.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.k.a.UserPreferencesControllerImpl;
import com.lannevan.ui.table.a.d.b.ResultTableModel;
import com.lannevan.ui.table.columns.ResultLabelProvider;

import java.util.Optional;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.StaticApplicationContext;

/** The Swing result table, with the model and columns that the Swing table view gives it. */
public class JResultTableTest {

	@Rule
	public final TemporaryFolder home = new TemporaryFolder();

	@Test
	public void aHiddenColumnIsReportedHidden() {
		// Set before the controller below is created, so that preference files go under this
		// test's temporary folder.
		PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("preferences", new UserPreferencesControllerImpl());
		// The context is refreshed with the singleton already registered, and only then handed to
		// the registry.
		context.refresh();
		new ApplicationRegistry().setApplicationContext(context);
		// The model gets null as its first argument, and the label provider gets null for all
		// three; both optional arguments are empty.
		JResultTable table = new JResultTable(new ResultTableModel(null, new ResultLabelProvider(null, null, null)), Optional.empty(),
				Optional.empty());
		assertTrue(table.isColumnVisible(0));

		// The column is hidden through the `TableColumn` object taken from the column model, and
		// then queried again by index 0.
		table.hideColumn(table.getColumnModel().getColumn(0));

		assertFalse(table.isColumnVisible(0));
	}
}
