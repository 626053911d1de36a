package com.dropbox.core;

import com.dropbox.core.http.OkHttp3Requestor;

/** Dropbox SDK stand-in (see DbxClientV2): the client's settings, unused by the local drive. */
public class DbxRequestConfig {
    public static Builder newBuilder(String clientIdentifier) {
        return new Builder();
    }

    public static class Builder {
        public Builder withHttpRequestor(OkHttp3Requestor requestor) {
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig();
        }
    }
}
