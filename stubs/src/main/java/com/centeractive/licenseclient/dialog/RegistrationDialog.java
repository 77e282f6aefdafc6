// Stand-in for the licence client library: the registration dialog contract the UI implements.
package com.centeractive.licenseclient.dialog;

public interface RegistrationDialog {

    enum ClosedAction {
        NORMAL_CLOSE, REGISTRATION_SUCCESSFUL, CONTINUE_EVALUATION
    }

    ClosedAction showDialogAndWait(boolean showActivationDialogMode);
}
