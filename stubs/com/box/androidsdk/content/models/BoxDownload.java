package com.box.androidsdk.content.models;

/** Box SDK stand-in (see BoxSession): a finished download. */
public class BoxDownload {
    private final long mLength;

    public BoxDownload(long length) {
        mLength = length;
    }

    public long getContentLength() {
        return mLength;
    }
}
