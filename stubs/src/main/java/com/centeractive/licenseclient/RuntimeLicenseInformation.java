// Stand-in for the licence client library: no licence is ever granted, so the program always runs in evaluation mode.
package com.centeractive.licenseclient;

public class RuntimeLicenseInformation {

    private static final RuntimeLicenseInformation INSTANCE = new RuntimeLicenseInformation();

    public static RuntimeLicenseInformation getInstance() {
        return INSTANCE;
    }

    public boolean isInEvaluationMode() {
        return true;
    }

    public ActivationKey getActivationKey() {
        return null;
    }
}
