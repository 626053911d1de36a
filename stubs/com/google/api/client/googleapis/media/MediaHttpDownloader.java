package com.google.api.client.googleapis.media;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.Drive;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): reads a file's bytes. */
public class MediaHttpDownloader {
    private MediaHttpDownloaderProgressListener mListener;
    private double mProgress;

    public MediaHttpDownloader(HttpTransport transport, HttpRequestInitializer initializer) {
    }

    public MediaHttpDownloader setDirectDownloadEnabled(boolean enabled) {
        return this;
    }

    public MediaHttpDownloader setProgressListener(MediaHttpDownloaderProgressListener listener) {
        mListener = listener;
        return this;
    }

    public double getProgress() {
        return mProgress;
    }

    /**
     * Direct-download mode is ignored, and the whole local file is copied; only after that does
     * the listener hear progress, once, at 1.0.
     */
    public void download(GenericUrl url, OutputStream out) throws IOException {
        Files.copy(Drive.fileOfDownloadUrl(url.build()).toPath(), out);
        mProgress = 1.0;
        if (mListener != null) {
            mListener.progressChanged(this);
        }
    }
}
