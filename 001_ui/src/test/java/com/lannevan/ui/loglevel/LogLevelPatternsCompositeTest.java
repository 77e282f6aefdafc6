/*
 * Checks that a pattern typed into the patterns table is committed to the chosen log level type.
 * The default configuration must then classify a matching entry as that type. The table's cell
 * editor is found in the shell's widget tree and committed with a DefaultSelection event, as
 * pressing Enter would.
 */
package com.lannevan.ui.loglevel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lannevan.core.api.loglevel.model.LogLevelConfigPreferences;
import com.lannevan.core.api.model.loglevel.LogLevelConfiguration;
import com.lannevan.core.api.model.loglevel.LogLevelType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class LogLevelPatternsCompositeTest {

	@Test
	public void aPatternAddedOnThePageIsAppliedByTheConfiguration() {
		Shell shell = new Shell(Display.getDefault());
		try {
			LogLevelConfiguration configuration = new LogLevelConfigPreferences().getDefaultConfiguration();
			LogLevelType warn = configuration.getLogLevelTypes().stream().filter(t -> t.getName().equals("WARN"))
					.findFirst().get();
			String entry = "12:00:01 Kaboom: quota reached";
			// Before the edit, no type of the default configuration matches the entry.
			assertNull(configuration.findType(entry));

			LogLevelPatternsComposite patterns = new LogLevelPatternsComposite(shell);
			patterns.setInputObject(warn);
			// addPattern opens a cell editor, which cellEditor then finds under the shell.
			patterns.addPattern();
			Text editor = cellEditor(shell);
			editor.setText("kaboom");
			editor.notifyListeners(SWT.DefaultSelection, new Event());

			// The pattern is lower-case while the entry says "Kaboom", so the assertion also
			// requires a case-insensitive match on the same WARN instance.
			assertSame(warn, configuration.findType(entry));
		} finally {
			shell.dispose();
		}
	}

	/** The text editor the patterns table opened for the new pattern. */
	private static Text cellEditor(Control control) {
		// Returns the first Text whose parent is a Table, depth-first, or null if there is none.
		if (control instanceof Text && control.getParent() instanceof Table) {
			return (Text) control;
		}
		if (control instanceof org.eclipse.swt.widgets.Composite) {
			for (Control child : ((org.eclipse.swt.widgets.Composite) control).getChildren()) {
				Text found = cellEditor(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
