/*
 * Runs one prepared HTTP GET against a host through the licence server client and hands the
 * outcome to a callback together with the connection id it was created with. The task keeps no
 * state between runs: each run sends the request once. A request that throws is logged and turned
 * into a status-400 response whose text comes from the owning checker, so a failed request still
 * reaches the callback.
 */
package com.lannevan.ui.k.a;

import com.centeractive.licenseclient.LicenseServerClient;
import com.centeractive.licenseclient.SimpleLicenseServerResponse;
import com.lannevan.ui.debug.AbstractItemModel;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;

class ProxyConnectionTask implements Runnable {
    private final LicenseServerClient licenseServerClient;
    private final HttpHost host;
    private final HttpGet request;
    private final ProxyConnectionChecker.ConnectionCallback callback;
    private final String connectionId;
    /**
     * The checker that created this task; it supplies the response text when the request fails.
     */
    final ProxyConnectionChecker owner;

    /**
     * Message logged with the exception when the request fails, kept encoded and restored once
     * when the class loads.
     */
    private static final String LOG_MESSAGE = decode("");

    /**
     * Restores a text stored XOR-ed with this class' five-value key.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the position modulo 5, e.g. index 7 gives 7 % 5 = 2 and uses
            // 105.
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal restored texts share one instance.
        return new String(chars).intern();
    }

    ProxyConnectionTask(final ProxyConnectionChecker checker, final LicenseServerClient licenseServerClient, final HttpHost host, final HttpGet request, final ProxyConnectionChecker.ConnectionCallback callback, final String connectionId) {
        int count = ProxyConnectionChecker.debugCount;
        this.owner = checker;
        this.licenseServerClient = licenseServerClient;
        this.host = host;
        this.request = request;
        this.callback = callback;
        this.connectionId = connectionId;
        if (AbstractItemModel.equalityToggle) {
            count++;
            ProxyConnectionChecker.debugCount = count;
        }
    }

    @Override
    public void run() {
        SimpleLicenseServerResponse response;
        try {
            response = this.licenseServerClient.executeRequest(this.host, this.request);
        } catch (Exception e) {
            ProxyConnectionChecker.log.info(LOG_MESSAGE, e);
            // A synthetic status 400 response gives the callback a result on the failure path as
            // well.
            response = new SimpleLicenseServerResponse(400, this.owner.describeException(e));
        }
        // The id lets the callback match this result to the request it belongs to.
        this.callback.onResult(this.connectionId, response);
    }
}
