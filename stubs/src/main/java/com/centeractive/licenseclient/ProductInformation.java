// Stand-in for the licence client library (not served by any registry): the product data the client reads.
package com.centeractive.licenseclient;

import java.util.Date;

public interface ProductInformation {

    String getProductName();

    String getReleaseVersion();

    Date getReleaseVersionDate();

    String getLicenseServerUrl();

    String getProductBuyUrl();

    String getSupportEmail();

    String getSupportEmailSubject();

    String getErrorReportUrl();

    int getLimitOfDaysToShowActivationDialog();
}
