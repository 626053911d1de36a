package com.dropbox.core.http;

/** Dropbox SDK stand-in (see DbxClientV2): no network is used. */
public class OkHttp3Requestor {
    public OkHttp3Requestor(Object client) {
    }

    public static Object defaultOkHttpClient() {
        return null;
    }
}
