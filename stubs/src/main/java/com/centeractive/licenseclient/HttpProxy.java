// Stand-in for the licence client library: proxy settings handed to the (offline) licence server client.
package com.centeractive.licenseclient;

public class HttpProxy {

    private String proxyHost;
    private Integer proxyPort;
    private String authenticationScheme;
    private String proxyUser;
    private String proxyPassword;
    private String host;
    private String domain;

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setAuthenticationScheme(String authenticationScheme) {
        this.authenticationScheme = authenticationScheme;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

}
