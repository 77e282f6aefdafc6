package com.lannevan.ui.j.a.b;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.lannevan.ui.status2.StatusController;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;
import org.mockito.MockedStatic;

/** The status bar's error badge and its popup, fed by the program's status controller. */
public class BugNotificationComponentTest {

	@Test
	public void thePopupOpensOnAnErrorAndStaysClosedOnceTheErrorsAreCleared() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setBounds(0, 0, 800, 600);
		// the workbench, the host that is not started here, has the shell as its active part's
		IWorkbench workbench = mock(IWorkbench.class, RETURNS_DEEP_STUBS);
		when(workbench.getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getShell()).thenReturn(shell);
		try (MockedStatic<PlatformUI> platform = mockStatic(PlatformUI.class)) {
			platform.when(PlatformUI::getWorkbench).thenReturn(workbench);
			BugNotificationComponent component = new BugNotificationComponent();
			component.createControl(shell);

			StatusController.getInstance().addMessage("Cannot read /var/log/app.log");
			dispatch(display);
			assertNotNull(component.popup.getShell());

			StatusController.getInstance().clearMessages();
			dispatch(display);
			assertNull(component.popup.getShell());
		} finally {
			shell.dispose();
		}
	}

	private static void dispatch(Display display) {
		while (display.readAndDispatch()) {
			// the status controller tells its listeners through the display
		}
	}
}
