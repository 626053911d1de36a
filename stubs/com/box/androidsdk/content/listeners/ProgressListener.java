package com.box.androidsdk.content.listeners;

/** Box SDK stand-in (see models.BoxSession). */
public interface ProgressListener {
    void onProgressChanged(long numBytes, long totalBytes);
}
