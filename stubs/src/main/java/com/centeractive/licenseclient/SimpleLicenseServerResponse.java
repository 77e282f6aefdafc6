// Stand-in for the licence client library: status and body of a licence server answer.
package com.centeractive.licenseclient;

public class SimpleLicenseServerResponse {

    public int statusCode;

    public String content;

    public SimpleLicenseServerResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }
}
