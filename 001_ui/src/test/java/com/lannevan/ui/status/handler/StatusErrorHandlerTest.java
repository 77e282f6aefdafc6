/*
 * Reports an error through StatusErrorHandler and waits, by running the display's event loop,
 * until a StatusModel shows an entry containing the error's message.
 */
package com.lannevan.ui.status.handler;

import static org.junit.Assert.assertTrue;

import com.lannevan.ui.status3.StatusEntry;
import com.lannevan.ui.status3.StatusModel;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;
import org.junit.Test;

public class StatusErrorHandlerTest {

	@Test
	public void aReportedErrorAppearsInTheStatusModel() {
		Display display = Display.getDefault();
		// The model is created and polled inside the display's realm, which is set as default for
		// this block.
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			StatusModel model = new StatusModel();
			// The nanoTime suffix makes the message unique, so an entry left from another report
			// cannot satisfy the check.
			Exception error = new IllegalStateException("disk gone " + System.nanoTime());
			new StatusErrorHandler().handle(new StatusAdapter(new Status(IStatus.ERROR, "test", "failed", error)),
					StatusManager.LOG);
			// Runs pending UI events for up to 5000 ms, because the entry may only appear after
			// queued work has run.
			long end = System.currentTimeMillis() + 5000;
			while (!shows(model, error.getMessage()) && System.currentTimeMillis() < end) {
				display.readAndDispatch();
			}
			assertTrue(shows(model, error.getMessage()));
			model.dispose();
		});
	}

	private static boolean shows(StatusModel model, String message) {
		// Each entry is cast to StatusEntry and matched when its title contains the message.
		return model.getEntries().stream().anyMatch(e -> ((StatusEntry) e).getTitle().contains(message));
	}
}
