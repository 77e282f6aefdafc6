/*
 * Runs an update check for the application in a background Eclipse job. runCommand fetches the
 * product information and calls checkForUpdates as a manual check. checkForUpdates must run on a
 * thread with a current Display: it builds an UpdateChecker tied to that display's first shell,
 * then schedules a job one second later. The job adds a status history entry, runs the check and
 * removes an entry when it finishes or fails.
 */
package com.lannevan.ui.handlers;

import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.RuntimeLicenseInformation;
import com.lannevan.Application2;
import com.lannevan.ui.application.f.UpdateChecker;
import com.lannevan.ui.status.model.StatusHistory;
import com.lannevan.ui.text.result.ActionEvent;
import com.lannevan.ui.text.result.OperationResult;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class UpdateSoftwareHandler extends BaseSearchHandler {
    private static final String jobName;
    /**
     * Status history texts: index 0 is added when the job starts, 1 is removed when the check
     * throws and 2 is removed after it returns.
     */
    private static final String[] labels;

    static {
        jobName = decodeJobName("");
        labels = new String[]{decodeLabel(""), decodeLabel(""), decodeLabel("")};
    }

    public UpdateSoftwareHandler() {
    }

    @Override
    public OperationResult runCommand(ExecutionEvent event, ActionEvent actionEvent) throws ExecutionException {
        ProductInformation productInformation = Application2.getAppInfo();
        // true reaches UpdateChecker.check as isManualCheck.
        this.checkForUpdates(productInformation, true);
        return OperationResult.success();
    }

    public void checkForUpdates(ProductInformation productInformation, boolean isManualCheck) {
        // Display.getCurrent is null off the UI thread, so this method must be called from it, and
        // getShells()[0] needs at least one open shell.
        Display currentDisplay = Display.getCurrent();
        UpdateChecker checker = new UpdateChecker(productInformation, RuntimeLicenseInformation.getInstance(), currentDisplay.getShells()[0]);
        (new Job(jobName) {
            protected IStatus run(IProgressMonitor monitor) {
                StatusHistory history = StatusHistory.getInstance();
                history.add(labels[0]);

                try {
                    checker.check(isManualCheck);
                } catch (Throwable e) {
                    history.remove(labels[1]);
                    throw e;
                }

                history.remove(labels[2]);
                return Status.OK_STATUS;
            }
        }).schedule(1000L);
    }

    // Decodes the obfuscated job name.
    private static String decodeJobName(String encoded) {
        // XORs each char with one of five keys chosen by its position modulo 5 and interns the
        // result; running it twice restores the input.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    // Decodes the obfuscated progress labels of the update job.
    private static String decodeLabel(String encoded) {
        // Same five-key XOR over position modulo 5 as decodeJobName, with its own keys; the result
        // is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

}
