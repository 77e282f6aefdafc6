package com.lannevan.ui.labels;

import com.centeractive.licenseclient.HttpProxy;
import com.lannevan.core.api.preferences.ProxyPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Proxy settings for the licence server client, taken from the proxy preferences.
 */
public final class ProxyFactory {

    private ProxyFactory() {
    }

    /** @return the proxy, or {@code null} when no proxy is to be used */
    public static HttpProxy createHttpProxy(ProxyPreferences preferences) {
        if (preferences == null || !preferences.isProxyEnabled() || StringUtils.isBlank(preferences.getHost())) {
            return null;
        }
        HttpProxy proxy = new HttpProxy();
        proxy.setProxyHost(preferences.getHost().trim());
        String port = StringUtils.trimToEmpty(preferences.getPort());
        if (StringUtils.isNumeric(port) && !port.isEmpty()) {
            proxy.setProxyPort(Integer.valueOf(port));
        }
        proxy.setAuthenticationScheme(preferences.getAuthScheme());
        proxy.setProxyUser(preferences.getUser());
        proxy.setProxyPassword(preferences.getPassword());
        proxy.setHost(preferences.getNtlmHost());
        proxy.setDomain(preferences.getNtlmDomain());
        return proxy;
    }

    public static HttpProxy createProxy(ProxyPreferences preferences) {
        return createHttpProxy(preferences);
    }
}
