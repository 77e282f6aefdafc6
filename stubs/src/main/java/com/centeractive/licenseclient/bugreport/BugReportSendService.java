// Stand-in for the licence client library: there is no report server, so nothing is sent.
package com.centeractive.licenseclient.bugreport;

import java.util.Set;

import com.centeractive.licenseclient.LicenseServerClient;
import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.RuntimeLicenseInformation;

import org.apache.log4j.Logger;

public class BugReportSendService {

    private static final Logger LOG = Logger.getLogger(BugReportSendService.class);

    public BugReportSendService(ProductInformation product, RuntimeLicenseInformation licenseInformation) {
    }

    public void setLicenseServerClient(LicenseServerClient client) {
    }

    public void sendBugReportAsynchronous(String report, Set<String> statusMessages) {
        LOG.warn("bug report not sent: no server");
    }
}
