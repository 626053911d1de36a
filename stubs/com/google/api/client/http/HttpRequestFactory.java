package com.google.api.client.http;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive). */
public class HttpRequestFactory {
    private final HttpTransport mTransport;
    private final HttpRequestInitializer mInitializer;

    /**
     * Only holds the two values and builds no requests.
     */
    public HttpRequestFactory(HttpTransport transport, HttpRequestInitializer initializer) {
        mTransport = transport;
        mInitializer = initializer;
    }

    public HttpTransport getTransport() {
        return mTransport;
    }

    public HttpRequestInitializer getInitializer() {
        return mInitializer;
    }
}
