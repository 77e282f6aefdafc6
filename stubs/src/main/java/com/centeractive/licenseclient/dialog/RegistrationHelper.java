// Stand-in for the licence client library: keys are never checked against a server, so every key is refused.
package com.centeractive.licenseclient.dialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.centeractive.licenseclient.LicenseServerClient;
import com.centeractive.licenseclient.ProductInformation;
import com.centeractive.licenseclient.SimpleLicenseServerResponse;

public final class RegistrationHelper {

    private RegistrationHelper() {
    }

    public static SimpleLicenseServerResponse checkRegistrationKey(ProductInformation product, String key,
            LicenseServerClient client) {
        return new SimpleLicenseServerResponse(403, "Licence server not available in this build - key not accepted");
    }

    public static String createActivationCheckXml(ProductInformation product, String key) {
        return "<activationCheck><product>" + escape(product.getProductName()) + "</product><version>"
                + escape(product.getReleaseVersion()) + "</version><key>" + escape(key) + "</key></activationCheck>";
    }

    public static String createMailUriString(String email, String subject, String body) {
        return "mailto:" + email + "?subject=" + encode(subject) + "&body=" + encode(body);
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
