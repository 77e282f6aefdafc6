// Stand-in for the licence client library: with no update server the newest release is the running one.
package com.centeractive.licenseclient.updatecheck;

import java.util.Date;

public class UpdateCheckResponse {

    private final String newestReleaseVersion;
    private final Date newestReleaseVersionDate;

    public UpdateCheckResponse(String newestReleaseVersion, Date newestReleaseVersionDate) {
        this.newestReleaseVersion = newestReleaseVersion;
        this.newestReleaseVersionDate = newestReleaseVersionDate;
    }

    public String getNewestReleaseVersion() {
        return newestReleaseVersion;
    }

    public Date getNewestReleaseVersionDate() {
        return newestReleaseVersionDate;
    }

    public boolean existsNewerVersion(Date currentReleaseDate) {
        return newestReleaseVersionDate != null && currentReleaseDate != null && newestReleaseVersionDate.after(currentReleaseDate);
    }
}
