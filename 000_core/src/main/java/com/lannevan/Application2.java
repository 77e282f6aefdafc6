/*
 * Supplies the licence client with the product's fixed data through one shared instance. It is
 * created eagerly when the class loads, and getInstance, getAppInfo and getProductInformation all
 * return it, so any of them may be used. The release date is kept once and handed out as a copy.
 * The activation key path is rebuilt from the user.home system property on every call.
 */
package com.lannevan;

import com.centeractive.licenseclient.ProductInformation;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

/** Product data of the application: name, release version and date, where the activation key is kept. */
public final class Application2 implements ProductInformation {

    private static final Application2 INSTANCE = new Application2();

    private static final String RELEASE_VERSION = "1.0.0";

    private static final Date RELEASE_DATE = new GregorianCalendar(2024, 0, 1).getTime();

    private Application2() {
    }

    public static Application2 getInstance() {
        return INSTANCE;
    }

    public static Application2 getAppInfo() {
        return INSTANCE;
    }

    public static ProductInformation getProductInformation() {
        return INSTANCE;
    }

    /** The file the licence client keeps the activation key in. */
    public String getActivationKeyFilePath() {
        // Joins the user's home directory, the .lannevan folder and the file name with the
        // platform separator; nothing here creates the folder or checks that it exists.
        return new File(new File(System.getProperty("user.home"), ".lannevan"), "activation.key").getPath();
    }

    @Override
    public String getProductName() {
        return "Log Analyzer";
    }

    @Override
    public String getReleaseVersion() {
        return RELEASE_VERSION;
    }

    @Override
    public Date getReleaseVersionDate() {
        // Date is mutable, so returning a copy keeps callers from changing the shared release
        // date.
        return (Date) RELEASE_DATE.clone();
    }

    @Override
    public String getLicenseServerUrl() {
        return "";
    }

    @Override
    public String getProductBuyUrl() {
        return "";
    }

    @Override
    public String getSupportEmail() {
        return "";
    }

    @Override
    public String getSupportEmailSubject() {
        return "";
    }

    @Override
    public String getErrorReportUrl() {
        return "";
    }

    @Override
    public int getLimitOfDaysToShowActivationDialog() {
        return 0;
    }
}
