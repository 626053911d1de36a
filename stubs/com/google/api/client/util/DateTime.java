package com.google.api.client.util;

/** Google Drive client stand-in (see com.google.api.services.drive.Drive): a time stamp. */
public class DateTime {
    private final long mValue;

    public DateTime(long value) {
        mValue = value;
    }

    public long getValue() {
        return mValue;
    }
}
