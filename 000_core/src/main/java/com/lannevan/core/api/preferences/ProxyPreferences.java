/*
 * Proxy settings as a JAXB bean read and written by field. Every string starts empty rather than
 * null, and the setters store values unchecked. So the port stays text, and the scheme can be any
 * string, not only an entry of AUTH_ALL.
 */
package com.lannevan.core.api.preferences;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/** HTTP proxy used to reach the licence and update servers. */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProxyPreferences {

    /** Proxy authentication schemes offered to the user; the first means no authentication. */
    public static final String[] AUTH_ALL = { "None", "Basic", "Digest", "NTLM" };

    private boolean proxyEnabled;
    /**
     * Starts at AUTH_ALL[0], which is "None", so a fresh object uses no proxy authentication.
     */
    private String authScheme = AUTH_ALL[0];
    private String host = "";
    private String port = "";
    private String user = "";
    /**
     * Kept as a plain field, and written to the preferences XML by field access like the rest.
     */
    private String password = "";
    private String ntlmHost = "";
    private String ntlmDomain = "";

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public void setProxyEnabled(boolean proxyEnabled) {
        this.proxyEnabled = proxyEnabled;
    }

    public String getAuthScheme() {
        return authScheme;
    }

    public void setAuthScheme(String authScheme) {
        this.authScheme = authScheme;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNtlmHost() {
        return ntlmHost;
    }

    public void setNtlmHost(String ntlmHost) {
        this.ntlmHost = ntlmHost;
    }

    public String getNtlmDomain() {
        return ntlmDomain;
    }

    public void setNtlmDomain(String ntlmDomain) {
        this.ntlmDomain = ntlmDomain;
    }

    @Override
    public String toString() {
        // Leaves out the password and both NTLM fields, so logging this object does not print the
        // password.
        return "Proxy[enabled=" + proxyEnabled + ", host=" + host + ", port=" + port + ", auth=" + authScheme + ", user=" + user + "]";
    }

}
