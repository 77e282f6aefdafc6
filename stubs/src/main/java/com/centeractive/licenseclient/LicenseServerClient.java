// Stand-in for the licence client library: there is no licence server in this build, so every request is refused
// without touching the network.
package com.centeractive.licenseclient;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;

public class LicenseServerClient {

    static final int REFUSED = 403;

    private final String url;

    public LicenseServerClient(String url, HttpProxy proxy) {
        this.url = url;
    }

    public SimpleLicenseServerResponse executeRequest(HttpHost host, HttpGet request) throws Exception {
        return new SimpleLicenseServerResponse(REFUSED, "refused: no licence server (offline stand-in) for " + url);
    }
}
