/*
 * Timeouts are ignored, and setAccountName has no counterpart in the library's request.
 */
package com.google.api.client.http;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): a request's settings. */
public class HttpRequest {
    String accountName;

    public HttpRequest setConnectTimeout(int timeout) {
        return this;
    }

    public HttpRequest setReadTimeout(int timeout) {
        return this;
    }

    public void setAccountName(String name) {
        accountName = name;
    }

    public String getAccountName() {
        return accountName;
    }
}
