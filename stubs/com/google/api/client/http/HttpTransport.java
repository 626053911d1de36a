package com.google.api.client.http;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): no network is used. */
public class HttpTransport {
}
