// Stand-in for the licence client library. It always refuses: the evaluation has run out, the registration dialog
// made by the factory is shown, no key entered there is accepted, nothing is stored, and the check returns false.
package com.centeractive.licenseclient;

import com.centeractive.licenseclient.dialog.RegistrationDialogFactory;

import org.apache.log4j.Logger;

public class ApplicationLicenseCheck {

    private static final Logger LOG = Logger.getLogger(ApplicationLicenseCheck.class);

    private final ProductInformation product;
    private final RegistrationDialogFactory dialogFactory;

    public ApplicationLicenseCheck(ProductInformation product, RegistrationDialogFactory dialogFactory) {
        this.product = product;
        this.dialogFactory = dialogFactory;
    }

    public void reenableEvaluationFromVersion(String version) {
        // no evaluation is ever granted by this stand-in
    }

    public boolean checkRegistration(boolean showActivationDialogMode) {
        try {
            dialogFactory.create(product, new EvaluationKey()).showDialogAndWait(showActivationDialogMode);
        } catch (RuntimeException e) {
            // a dialog that cannot be shown refuses too
            LOG.warn("registration dialog failed", e);
        }
        LOG.warn("licence check refused: no licence can be validated in this build");
        return false;
    }
}
