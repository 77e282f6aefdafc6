/*
 * Handles statuses reported through the workbench status-handling mechanism: when a status carries
 * an exception, it is recorded with the StatusController and logged at error level with the status
 * message. Failures inside handling are logged as warnings rather than propagated.
 */
package com.lannevan.ui.status.handler;

import com.lannevan.ui.application.ApplicationRoot;
import com.lannevan.ui.debug.AbstractItemModel;
import com.lannevan.ui.status2.StatusController;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.statushandlers.AbstractStatusHandler;
import org.eclipse.ui.statushandlers.StatusAdapter;

public class StatusErrorHandler extends AbstractStatusHandler {
	/**
	 * The logger is named after ApplicationRoot, so entries appear under that category.
	 */
	private static final Logger log = Logger.getLogger(ApplicationRoot.class);

	private StatusController controller = StatusController.getInstance();

	public static int toggleCount;

	private static final String warnMessage = decode("");

	/** Restores a string constant stored in masked form. */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 93;
				break;
			case 1:
				mask = 70;
				break;
			case 2:
				mask = 14;
				break;
			case 3:
				mask = 42;
				break;
			default:
				mask = 11;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public StatusErrorHandler() {
		super();
		int i = toggleCount;
		if (i != 0) {
			AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
		}
	}

	@Override
	public void handle(StatusAdapter statusAdapter, int style) {
		try {
			IStatus status = statusAdapter.getStatus();
			Throwable ex = status.getException();
			// Statuses without an exception are neither recorded nor logged.
			if (ex != null) {
				controller.recordException(ex);
				log.error(status.getMessage(), ex);
			}

		} catch (Exception e) {
			log.warn(warnMessage, e);
		}
	}

	/**
	 * Lets code in this package substitute the controller used by handle.
	 */
	void setController(StatusController sc) {
		this.controller = sc;
	}
}
