/*
 * Validates the host form: it checks the model's data source with HostValidator, shows the
 * resulting status on the status label, and combines that status with the readiness of all
 * registered validatables. A per-call CombinedValidation turns the pair into an action on the
 * FormStatusListener. On success it resets the listener, and also clears the message when
 * strictMode is on. On failure it clears the message. When tracing is enabled, it logs the inputs
 * and the outcome. Listener calls run synchronously on the UI thread.
 */
package com.lannevan.ui.shell.connection;

import com.lannevan.ui.application.tracing.TraceLog;
import com.lannevan.ui.validation.ValidatableCollection;
import com.lannevan.ui.hosts.components.FormStatusListener;
import com.lannevan.ui.c.d.c.ShellHostFormModel;
import com.lannevan.ui.importer.HostValidator;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

public class ShellConnectionFormValidator {

    private final ValidatableCollection validatables;
    private final ShellHostFormModel formModel;
    private final StatusLabelUpdater panel;
    private final FormStatusListener callback;

    public ShellConnectionFormValidator(ValidatableCollection validatables, ShellHostFormModel formModel, StatusLabelUpdater panel, FormStatusListener callback) {
        this.validatables = validatables;
        this.formModel = formModel;
        this.panel = panel;
        this.callback = callback;
    }

    /**
     * The status is computed, and shown on the label, before readiness is read. A fresh
     * CombinedValidation is built on every call, so no result carries over between calls.
     */
    public void validate() {
        TraceLog.enter();
        IStatus status = computeStatus();
        boolean enabled = isAllValid();

        new CombinedValidation(enabled, status).run();
        TraceLog.exitVoid();
    }

    private IStatus computeStatus() {
        IStatus status = HostValidator.validate(formModel.getDataSource());
        showStatus(status);
        return status;
    }

    private void showStatus(IStatus status) {
        panel.showStatus(status);
    }

    /**
     * Reports whether every registered validatable is ready.
     */
    private boolean isAllValid() {
        return validatables.getValidationResult().isReady();
    }

    public void clearMessage() {
        Display.getDefault().syncExec(() -> callback.onMessage(""));
    }

    private void refreshCallback() {
        Display.getDefault().syncExec(callback::reset);
    }

    // Reverses the XOR scrambling of the string constants, cycling through five key values
    private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private class CombinedValidation {

        private static final String logPrefix;
        private static final String[] messages;
        /**
         * Pattern taken from messages[5] and filled with three arguments: the enabled flag, the
         * severity text and the success result.
         */
        private final MessageFormat messageFormat = new MessageFormat(messages[5]);
        private final boolean enabled;
        private final IStatus status;

        static {
            logPrefix = decode("", 73, 2, 84, 64, 86);
            String[] messages_ = new String[6];
            messages_[0] = decode("", 73, 2, 84, 64, 86);
            messages_[1] = decode("", 73, 2, 84, 64, 86);
            messages_[2] = decode("", 73, 2, 84, 64, 86);
            messages_[3] = decode("", 73, 2, 84, 64, 86);
            messages_[4] = decode("", 73, 2, 84, 64, 86);
            messages_[5] = decode("", 73, 2, 84, 64, 86);
            messages = messages_;
        }

        private CombinedValidation(boolean enabled, IStatus status) {
            this.enabled = enabled;
            this.status = status;
        }

        /**
         * Success and failure both end in logResult. Outside strictMode, success leaves the
         * message in place and only resets the callback.
         */
        private void run() {
            if (isSuccess()) {
                refreshCallback();
                if (DirectoriesSelectorComponent.strictMode) {
                    clearMessage();
                }
            } else {
                clearMessage();
            }
            logResult();
        }

        /**
         * For example, ready with an OK or WARNING status gives true. Ready with INFO or ERROR
         * gives false. Not ready gives false even when the status is OK.
         */
        private boolean isSuccess() {
            if (enabled) {
                if (status.isOK()) {
                    return true;
                } else if (status.getSeverity() == IStatus.WARNING) {
                    return true;
                }
            }
            return false;
        }

        private void logResult() {
            // The check skips building the argument array when tracing is off. isSuccess is
            // evaluated again to fill the third argument.
            if (TraceLog.isEnabled()) {
                TraceLog.log(messageFormat.format(new String[]{
                    Boolean.toString(enabled), severityText(), Boolean.toString(isSuccess())
                }));
            }
        }

        private String severityText() {
            // Each IStatus severity maps to its own messages entry; any other value logs as an
            // empty string.
            switch (status.getSeverity()) {
                case IStatus.OK:
                    return messages[0];
                case IStatus.INFO:
                    return messages[4];
                case IStatus.WARNING:
                    return messages[3];
                case IStatus.ERROR:
                    return messages[2];
                case IStatus.CANCEL:
                    return messages[1];
                default:
                    return "";
            }
        }
    }

}
