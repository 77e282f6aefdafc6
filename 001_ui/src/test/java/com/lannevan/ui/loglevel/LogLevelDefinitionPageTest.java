/*
 * Drives the log level preference page on widgets inside a real shell, built from the program's
 * Spring context. PlatformUI is statically mocked for each test and closed afterwards. Tests
 * locate widgets by walking the shell's control tree rather than through the page's fields.
 */
package com.lannevan.ui.loglevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;

import com.lannevan.core.api.context.BeanContextCreator;
import com.lannevan.ui.SearchTabs;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.spring.UIBeanConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.MockedStatic;

/** The log level preference page, on the program's Spring context and a home folder of its own. */
public class LogLevelDefinitionPageTest {

	@Rule
	public final TemporaryFolder home = new TemporaryFolder();

	private MockedStatic<PlatformUI> platform;
	private Shell shell;
	private LogLevelDefinitionPage page;

	@Before
	public void createPage() throws Exception {
		// Mockito keeps a static mock active on this thread until it is closed, which is why
		// dispose closes it after every test.
		platform = mockStatic(PlatformUI.class);
		platform.when(PlatformUI::getWorkbench).thenReturn(mock(IWorkbench.class, RETURNS_DEEP_STUBS));
		// Must be set before the Spring context is created, so beans that read the home folder use
		// the temporary one.
		PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
		new ApplicationRegistry().setApplicationContext(BeanContextCreator.create(UIBeanConfig.class));
		shell = new Shell(Display.getDefault());
		page = new LogLevelDefinitionPage();
		page.init(null);
		// createControl runs through SearchTabs.inRealm. The lambda returns null because its value
		// is not needed.
		SearchTabs.inRealm(() -> {
			page.createControl(shell);
			return null;
		});
	}

	@After
	public void dispose() {
		shell.dispose();
		platform.close();
	}

	@Test
	public void theDeleteKeyKeepsTheOnlyAndDefaultConfiguration() {
		// The first Tree in depth-first order holds the configurations, and it starts with exactly
		// one.
		Tree tree = find(shell, Tree.class).get(0);
		assertEquals(1, tree.getItemCount());

		pressDelete(tree);
		assertEquals(1, tree.getItemCount());
	}

	@Test
	public void aValueBeyondTheIntegerRangeIsRefused() {
		List<Text> texts = find(shell, Text.class);
		// The last Text in depth-first order is taken as the value field.
		Text value = texts.get(texts.size() - 1);
		value.setText("12");
		assertTrue(page.isValid());
		// 4294967297 is 2^32 + 1, well above Integer.MAX_VALUE (2147483647), so the page must turn
		// invalid.
		value.setText("4294967297");
		assertFalse(page.isValid());
	}

	private static void pressDelete(Tree tree) {
		// A synthetic KeyDown with SWT.DEL is delivered straight to the tree's listeners, without
		// a real key press.
		Event event = new Event();
		event.keyCode = SWT.DEL;
		tree.notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * Pre-order, depth-first search that includes the starting control itself. It descends only
	 * into Composites and returns an empty list when nothing matches.
	 */
	private static <T extends Control> List<T> find(Control control, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(control)) {
			found.add(type.cast(control));
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
