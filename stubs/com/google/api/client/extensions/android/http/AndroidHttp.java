package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): the transport. */
public class AndroidHttp {
    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport();
    }
}
