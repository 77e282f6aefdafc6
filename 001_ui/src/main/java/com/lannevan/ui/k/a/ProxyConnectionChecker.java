/*
 * Checks a connection through a given HTTP proxy without blocking the caller. checkConnection
 * builds a license server client, a target host and a GET request from fixed settings. It hands
 * them, with the callback and connection identifier, to a task queued on this instance's single
 * background thread. The fixed texts are stored XOR-encoded and restored by decode during class
 * initialisation, and describeException turns an exception into readable text.
 */
package com.lannevan.ui.k.a;

import com.centeractive.licenseclient.HttpProxy;
import com.centeractive.licenseclient.LicenseServerClient;
import com.centeractive.licenseclient.SimpleLicenseServerResponse;
import com.lannevan.ui.debug.AbstractItemModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.log4j.Logger;

public class ProxyConnectionChecker {
    /**
     * Logger
     */
    static final Logger log = Logger.getLogger(ProxyConnectionChecker.class);

    private static final String UNUSED_TEXT = decode("");

    /**
     * Read by position: index 0 is the scheme, 1 the host name and 2 the first argument to
     * LicenseServerClient in checkConnection, while 3 and 4 are the texts describeException
     * inserts.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private final String DUMMY_ANY_URL = "";
    private final int DEFAULT_HTTP_PORT = 80;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static int debugCount;

    /**
     * Called when proxy connection is checked
     */
    public interface ConnectionCallback {
        void onResult(String connectionId, SimpleLicenseServerResponse simpleLicenseServerResponse);
    }

    /**
     * Restores a text stored XOR-ed with this class' five-value key.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key is chosen by position modulo 5, so characters 0 and 5 both use 83 and
            // character 7 uses 109; applying decode twice returns the input because XOR undoes
            // itself.
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public void checkConnection(HttpProxy proxy, String connectionId, ConnectionCallback callback) {
        int count = debugCount;
        final LicenseServerClient licenseServerClient = new LicenseServerClient(STRINGS[2], proxy);
        // HttpHost takes host name, port and scheme, so requests target STRINGS[1] on port 80
        // using scheme STRINGS[0].
        final HttpHost host = new HttpHost(STRINGS[1], DEFAULT_HTTP_PORT, STRINGS[0]);
        final HttpGet request = new HttpGet(DUMMY_ANY_URL);
        executor.execute(new ProxyConnectionTask(this, licenseServerClient, host, request, callback, connectionId));
        // flips the shared toggle once the counter has been raised
        if (count != 0) {
            AbstractItemModel.equalityToggle = !AbstractItemModel.equalityToggle;
        }
    }

    /**
     * Example: an IOException with message timeout and a cause whose message is refused gives
     * IOException, STRINGS[4], timeout, a newline, STRINGS[3] and refused; a null message or cause
     * message is left out.
     */
    final String describeException(Exception exception) {
        StringBuilder sb = new StringBuilder();
        sb.append(exception.getClass().getSimpleName());
        sb.append(STRINGS[4]);

        if (exception.getMessage() != null) {
            sb.append(exception.getMessage());
        }

        if (exception.getCause() != null) {
            String message = exception.getCause().getMessage();
            if (message != null) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(STRINGS[3]);
                sb.append(exception.getCause().getMessage());
            }
        }
        return sb.toString();
    }
}
