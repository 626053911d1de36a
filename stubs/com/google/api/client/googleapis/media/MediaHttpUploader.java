package com.google.api.client.googleapis.media;

import java.io.IOException;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): upload progress. */
public class MediaHttpUploader {
    private MediaHttpUploaderProgressListener mListener;
    private double mProgress;

    public MediaHttpUploader setDirectUploadEnabled(boolean enabled) {
        return this;
    }

    public MediaHttpUploader setChunkSize(int size) {
        return this;
    }

    public MediaHttpUploader setProgressListener(MediaHttpUploaderProgressListener listener) {
        mListener = listener;
        return this;
    }

    public double getProgress() throws IOException {
        return mProgress;
    }

    /**
     * Progress moves only when this is called, and chunk size and direct mode are ignored.
     */
    public void setProgress(double progress) throws IOException {
        mProgress = progress;
        if (mListener != null) {
            mListener.progressChanged(this);
        }
    }
}
