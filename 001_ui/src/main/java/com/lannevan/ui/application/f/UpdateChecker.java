package com.lannevan.ui.application.f;

import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.RuntimeLicenseInformation;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Checks for a newer release. This build has no update server: a check started by the user says that the check is
 * not available, the check at start-up stays silent.
 */
public class UpdateChecker {

	private static final Logger log = Logger.getLogger(UpdateChecker.class);

	static final String NOT_AVAILABLE = "The update check is not available in this build.";

	private final ProductInformation productInformation;
	private final Shell shell;

	public UpdateChecker(ProductInformation productInformation, RuntimeLicenseInformation licenseInformation,
			Shell shell) {
		this.productInformation = productInformation;
		this.shell = shell;
	}

	/**
	 * Runs the check; may be called off the UI thread.
	 * 
	 * @param manual
	 *            true when the user asked for the check
	 */
	public void check(boolean manual) {
		log.info(NOT_AVAILABLE);
		if (manual && !shell.isDisposed()) {
			shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed()) {
					MessageDialog.openInformation(shell, productInformation.getProductName(), NOT_AVAILABLE);
				}
			});
		}
	}
}
