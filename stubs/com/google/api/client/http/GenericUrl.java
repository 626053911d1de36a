package com.google.api.client.http;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): a download address. */
public class GenericUrl {
    private final String mUrl;

    public GenericUrl(String url) {
        mUrl = url;
    }

    public String build() {
        return mUrl;
    }
}
