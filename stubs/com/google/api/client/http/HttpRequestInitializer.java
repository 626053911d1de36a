package com.google.api.client.http;

import java.io.IOException;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive). */
public interface HttpRequestInitializer {
    void initialize(HttpRequest request) throws IOException;
}
