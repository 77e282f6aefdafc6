/*
 * Reruns the license registration check. In evaluation mode the check runs at once; otherwise the
 * user confirms first, the stored activation key file is deleted, and the check runs again. The
 * command returns success in every case, whatever the user chooses or the check decides.
 */
package com.lannevan.ui.handlers;

import com.centeractive.licenseclient.ApplicationLicenseCheck;
import com.centeractive.licenseclient.RuntimeLicenseInformation;
import com.lannevan.Application2;
import com.lannevan.ui.application.f.LabelUtil;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import java.io.File;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Open license confirmation dialog.
 *
 */
public class LicenseActivationHandler extends BaseSearchHandler {

	private static final String[] dialogTexts = new String[] {"", "" };

	@Override
	public OperationResult runCommand(ExecutionEvent event, ActionEvent action) throws ExecutionException {
		if (RuntimeLicenseInformation.getInstance().isInEvaluationMode()) {
			runLicenseCheck();
		} else {
			// openConfirm returns true only for OK, with dialogTexts[1] as title and
			// dialogTexts[0] as message; cancelling does nothing.
			boolean revalidate = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
					dialogTexts[1], dialogTexts[0]);

			if (revalidate) {
				// Delete old activation key before checking again
				deleteActivationKey();
				runLicenseCheck();
			}
		}

		return OperationResult.success();
	}

	public void deleteActivationKey() {
		// The path comes from the application instance; when no file exists there, nothing is
		// deleted.
		File file = new File(Application2.getInstance().getActivationKeyFilePath());

		if(file.exists()) {
			file.delete();
		}
	}

	/**
	 * Re-run the activation check
	 */
	public void runLicenseCheck() {
		// Builds a new check object on each call and passes false to checkRegistration.
		new ApplicationLicenseCheck(Application2.getInstance(),new LabelUtil()).checkRegistration(false);
	}
}
