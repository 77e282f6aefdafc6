// Stand-in for the licence client library: small local text helpers.
package com.centeractive.licenseclient;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Utils {

    private Utils() {
    }

    public static String getFlatXml(String xml) {
        return xml == null ? null : xml.replaceAll(">\\s+<", "><").trim();
    }

    public static String createISOStringFromDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
