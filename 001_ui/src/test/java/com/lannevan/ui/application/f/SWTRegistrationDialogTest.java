package com.lannevan.ui.application.f;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.centeractive.licenseclient.EvaluationKey;
import com.centeractive.licenseclient.dialog.RegistrationDialog.ClosedAction;
import com.lannevan.Application2;
import com.lannevan.ui.application.registry.ApplicationRegistry;
import com.lannevan.ui.images.PathPreferences;
import com.lannevan.ui.k.a.UserPreferencesControllerImpl;

import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.StaticApplicationContext;

public class SWTRegistrationDialogTest {

	private static final int REGISTER_BUTTON_ID = 1027;

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Test
	public void aKeyIsRefused() throws Exception {
		PathPreferences.PATH_TO_RETRO_HOME_PARENT_FOLDER.set(home.getRoot().getPath());
		StaticApplicationContext context = new StaticApplicationContext();
		context.getBeanFactory().registerSingleton("userPreferences", new UserPreferencesControllerImpl());
		context.refresh();
		new ApplicationRegistry().setApplicationContext(context);

		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		try {
			Dialog dialog = new Dialog(parent);
			dialog.setBlockOnOpen(false);
			dialog.open();
			dialog.press(REGISTER_BUTTON_ID);
			((Text) find(dialog.getShell(), c -> c instanceof Text && ((Text) c).getEditable()))
					.setText("ABCD-EFGH-IJKL-MNOP");
			// the key check button sits beside the proxy settings link
			Control check = find(dialog.getShell(), c -> c instanceof Button && (c.getStyle() & SWT.PUSH) != 0
					&& Arrays.stream(c.getParent().getChildren()).anyMatch(Link.class::isInstance));

			display.timerExec(300, () -> closeMessageDialogs(display));
			check.notifyListeners(SWT.Selection, new Event());

			assertFalse(dialog.getShell() == null || dialog.getShell().isDisposed());
			assertNotEquals(ClosedAction.REGISTRATION_SUCCESSFUL, dialog.getClosedAction());
			assertNull(dialog.getServerActivationKey());
			dialog.close();
		} finally {
			parent.dispose();
		}
	}

	/** The dialog with its button handling open to the test. */
	private static class Dialog extends SWTRegistrationDialog {
		Dialog(Shell parent) {
			super(Application2.getInstance(), parent, new EvaluationKey());
		}

		void press(int buttonId) {
			buttonPressed(buttonId);
		}
	}

	private static void closeMessageDialogs(Display display) {
		for (Shell shell : display.getShells()) {
			if (shell.getData() instanceof MessageDialog) {
				((MessageDialog) shell.getData()).close();
			}
		}
	}

	private static Control find(Control control, Predicate<Control> wanted) {
		if (wanted.test(control)) {
			return control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Control found = find(child, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
